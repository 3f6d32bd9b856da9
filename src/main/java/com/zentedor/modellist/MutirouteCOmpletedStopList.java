/*
 * Keeps the completed stops of one route in a shared list. The list is fetched by POSTing the
 * route id to the multi-route completed-stops service, or read from the local table when offline.
 * loadMaster saves the delegate and route id in fields, which CallFinish later reads to replace
 * that route's stored rows with the "data" array and report the list. Unlike the master-manifest
 * list, the offline read sets the list to null when the route has no rows, so the delegate can
 * receive null.
 */
package com.zentedor.modellist;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.MultiRouteCompletedStopInfo;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MutirouteCOmpletedStopList implements ServiceHelper.ServiceHelperDelegate {
    private static volatile MutirouteCOmpletedStopList _instance;
    /**
     * Route id of the latest loadMaster. CallFinish uses it to delete the route's old rows and to
     * stamp each new one.
     */
    int r_id;
    public ModelDelegates.LoginDelegate m_loginDelegate;

    public ModelDelegates.ModelDelegate<MultiRouteCompletedStopInfo> m_delegate = null;
    protected ArrayList<MultiRouteCompletedStopInfo> m_modelList = null;

    /**
     * Returns the stored instance once one exists. When none is stored yet, it creates and stores
     * one while holding the class lock.
     */
    public static MutirouteCOmpletedStopList Instance() {
        if (_instance != null)
            return _instance;
        else {
            synchronized (MutirouteCOmpletedStopList.class) {
                _instance = new MutirouteCOmpletedStopList();
                return _instance;
            }
        }
    }

    //========================== Public Methods =============================

    public void loadMaster(ModelDelegates.ModelDelegate<MultiRouteCompletedStopInfo> master_delegate,int route_id) {
        m_delegate = master_delegate;
        r_id=route_id;
        // The body is built before the connectivity check, and %d formats the int. Route 42 gives
        // [{"route_id": "42"}].
        String json = String.format("[{\"route_id\": \"%d\"}]", route_id);
        if (NetworkConnectivity.isConnected()) {
            ServiceHelper sv = new ServiceHelper(ServiceHelper.MULTIPLEROUTE_COMPLETED_STOPS, ServiceHelper.RequestMethod.POST, true, json);
            sv.call(this);
        } else {
            // Offline: serve the cached stops of this route
            loadFromDB(r_id);
            // m_modelList may be null here when the route has no cached rows.
            if (m_delegate != null)
                m_delegate.ModelLoaded(m_modelList);
        }
    }

    /**
     * The list is not reset before the query. If the query throws, the previous list, possibly of
     * another route, is left in place.
     */
    public void loadFromDB(int route_id) {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            String wherecls_r_id= CamelNotationHelper.toSQLName("route_id");
            List<MultiRouteCompletedStopInfo> dbList = null;
            dbList = connection.find(MultiRouteCompletedStopInfo.class, wherecls_r_id+"=?",
                    new String[]{String.valueOf(route_id)});

            if (dbList != null && dbList.size() > 0) {
                m_modelList = new ArrayList<MultiRouteCompletedStopInfo>(dbList);
            } else {
                // No matching rows gives null rather than an empty list.
                m_modelList = null;
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * Only ActiveRecordException is caught here. Inside CallFinish, any other exception ends in
     * its catch, and the delegate gets a failure.
     */
    public  void  ClearDbById(int route_id){
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            String wherecls_r_id= CamelNotationHelper.toSQLName("route_id");
            List<MultiRouteCompletedStopInfo> dbList = null;
            dbList = connection.find(MultiRouteCompletedStopInfo.class, wherecls_r_id+"=?",
                    new String[]{""+route_id});

            if (dbList != null && dbList.size() > 0) {
                // Each matching row is removed through its own delete call.
                for (MultiRouteCompletedStopInfo info:dbList)
                    info.delete();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stops of every route, and only clears the list if the delete succeeds.
     */
    public void ClearDB() {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            connection.delete(MultiRouteCompletedStopInfo.class);

            m_modelList = null;
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    //========================== ServiceHelperDelegate Methods =============================
    @Override
    public void CallFinish(ServiceResponse r) {

        // The list is not reset up front. A body that fails to parse keeps the previous list,
        // while a failure after the clearing below leaves the partly filled new one.
        if (r.RawResponse != null) {
            JSONObject jsonobj;
            try {
                jsonobj = new JSONObject(r.RawResponse);
                // Stops are read from "data". A missing array throws into the catch before the
                // old values are cleared, and the delegate gets a failure.
                JSONArray jsonArr = jsonobj.getJSONArray("data");
                // Collect data from Online and Clear Old Values
                ClearDbById(r_id);
                // A fresh list is made after the route's rows are deleted, so the list matches
                // what is being saved.
                m_modelList = new ArrayList<MultiRouteCompletedStopInfo>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    // An entry that is not an object is passed over.
                    JSONObject _obj = jsonArr.optJSONObject(i);
                    if (_obj != null) {
                        ModelMapHelper<MultiRouteCompletedStopInfo> mapper = new ModelMapHelper<MultiRouteCompletedStopInfo>();
                        MultiRouteCompletedStopInfo model = mapper.getObject(MultiRouteCompletedStopInfo.class, _obj);
                        if (model != null) {
                            // The route id comes from r_id, because loadFromDB(int) and
                            // ClearDbById both filter on it.
                            model.route_id = r_id;
                            model.save();
                            m_modelList.add(model);
                        }
                    }
                }

            } catch (Exception e) {
                // The delegate gets a fixed message instead of the exception text.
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

    /**
     * The transport error text is not passed on.
     */
    @Override
    public void CallFailure(String Error) {
        if (m_delegate != null)
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
    }

}
