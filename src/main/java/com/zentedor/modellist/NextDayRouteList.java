/*
 * Holds the next-day route offers in a shared list, fetched from the route service and stored in
 * the local table. It also sends the accept or reject answer for a single offer. loadRoute saves
 * the delegate and issues a GET, and CallFinish parses a bare array, replaces every stored
 * NextRouteInfo row and reports the list. loadRoute has no offline fallback: without network the
 * delegate gets an error at once, and loadFromDB is the separate way to fill the list from the
 * table. AcceptRejectRoute reports through its own UniversalDelegate and touches no shared state.
 */
package com.zentedor.modellist;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.NextRouteInfo;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NextDayRouteList implements ServiceHelper.ServiceHelperDelegate {
    private static volatile NextDayRouteList _instance;

    public ModelDelegates.ModelDelegate<NextRouteInfo> m_delegate = null;
    protected ArrayList<NextRouteInfo> m_modelList = null;

    public static NextDayRouteList Instance() {
        if (_instance != null)
            return _instance;
        else {
            synchronized (NextDayRouteList.class) {
                _instance = new NextDayRouteList();
                return _instance;
            }
        }
    }

    //========================== Public Methods =============================

    public void loadRoute(ModelDelegates.ModelDelegate<NextRouteInfo> route_delegate) {
        // Saved in a field, because the reply reaches CallFinish on this instance rather than this
        // method.
        m_delegate = route_delegate;
        if (NetworkConnectivity.isConnected()) {
            ServiceHelper sv = new ServiceHelper(ServiceHelper.ROUTE_NEXTS, ServiceHelper.RequestMethod.GET);
            sv.call(this);
        } else {
            if (m_delegate != null)
                m_delegate.ModelLoadFailedWithError("Please check Internet Connection");
        }
    }


    /**
     * Reads every stored row. An empty table or a failure leaves the previous list unchanged.
     */
    public void loadFromDB() {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            List<NextRouteInfo> dbList = null;
            dbList = connection.findAll(NextRouteInfo.class);

            if (dbList != null && dbList.size() > 0) {
                m_modelList = new ArrayList<NextRouteInfo>(dbList);
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * If the delete throws, the null assignment is skipped and the list is kept.
     */
    public void ClearDB() {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            connection.delete(NextRouteInfo.class);

            m_modelList = null;
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    //========================== ServiceHelperDelegate Methods =============================
    @Override
    public void CallFinish(ServiceResponse r) {

        // The earlier list is dropped before parsing, so a failed parse leaves an empty list.
        m_modelList = new ArrayList<NextRouteInfo>();

        if (r.RawResponse != null) {
            JSONArray jsonArr = null;
            try {
                // The body is a bare JSON array. Any other body ends in the catch before the
                // old values are cleared, and the delegate gets a failure.
                jsonArr = new JSONArray(r.RawResponse);
                // Collect data from Online and Clear Old Values
                ClearDB();
                // ClearDB above removed every row and set the list to null, so a new list is
                // needed before entries can be added.
                m_modelList = new ArrayList<NextRouteInfo>();

                for (int i = 0; i < jsonArr.length(); i++) {
                    // An entry that is not an object is passed over.
                    JSONObject _obj = jsonArr.optJSONObject(i);
                    if (_obj != null) {
                        ModelMapHelper<NextRouteInfo> mapper = new ModelMapHelper<NextRouteInfo>();
                        NextRouteInfo model = mapper.getObject(NextRouteInfo.class, _obj);
                        if (model != null) {
                            // Each model is saved before it is listed, keeping the table and the
                            // list in step.
                            model.save();
                            m_modelList.add(model);
                        }
                    }
                }

            } catch (Exception e) {
                // The delegate gets a fixed message. The list keeps whatever entries were added
                // before the failure.
                e.printStackTrace();
                if (m_delegate != null)
                    m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
                return;
            }
            if (m_delegate != null)
                m_delegate.ModelLoaded(m_modelList);
        } else
        if (m_delegate != null)
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
    }

    @Override
    public void CallFailure(String Error) {
        if (m_delegate != null)
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
    }

    /**
     * For example, main_id 15, confirmed true and null notes give [{"rcdr_id": "15","confirmed":
     * "Yes","additional_notes": "null"}], because String.valueOf turns null into the text "null".
     */
    public void AcceptRejectRoute(NextRouteInfo next, final ModelDelegates.UniversalDelegate delegate) {
        // Notes are free text, so they are quoted and escaped as a JSON string
        String json = String.format("[{\"rcdr_id\": \"%s\",\"confirmed\": \"%s\",\"additional_notes\": %s}]",
                next.main_id + "",
                next.confirmed ? "Yes" : "No",
                JSONObject.quote(String.valueOf(next.additional_notes)));

        if (NetworkConnectivity.isConnected()) {
            ServiceHelper sv = new ServiceHelper(ServiceHelper.CONFIRM_ROUTE_NEXTS, ServiceHelper.RequestMethod.POST, true, json);
            sv.call(new ServiceHelper.ServiceHelperDelegate() {

                @Override
                public void CallFinish(ServiceResponse r) {
                    // Any non-null body counts as success. The body is not parsed here, and the
                    // whole response is handed to the caller.
                    if (r.RawResponse != null) {
                        delegate.CallDidSuccess(r);
                    } else {
                        delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
                    }
                }

                @Override
                public void CallFailure(String Error) {
                    // Unlike the load path, the transport error text is passed on unchanged.
                    delegate.CallFailedWithError(Error);
                }
            });
        }else{
            // Offline, the request is never sent and the failure is reported at once.
            delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

}
