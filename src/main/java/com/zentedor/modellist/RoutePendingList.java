/*
 * Holds the pending-route list as one shared instance, fetches it from the ROUTE service with
 * type=pending, stores each reply in the RoutePendingInfo table, and posts accept and reject
 * answers for a single pending route. loadRoute empties the held list before its check, so every
 * call either sends the request or reports no connection. The reply returns through CallFinish or
 * CallFailure to the delegate loadRoute set last. RejectCall and AcceptCall each take their own
 * delegate and forward the service outcome directly, without touching the list or the table.
 */
package com.zentedor.modellist;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutePendingList implements ServiceHelper.ServiceHelperDelegate {

    private static volatile RoutePendingList _instance;

    public static RoutePendingList Instance() {

        if (_instance == null) {

            synchronized (RoutePendingList.class) {

                _instance = new RoutePendingList();
            }
        }
        return _instance;
    }

    /**
     * Replaced on each loadRoute call; only the latest caller hears about a reply.
     */
    public ModelDelegates.ModelDelegate<RoutePendingInfo> m_delegate = null;
    protected ArrayList<RoutePendingInfo> m_modelList = null;

    public void loadRoute(ModelDelegates.ModelDelegate<RoutePendingInfo> delegate) {

        this.m_delegate = delegate;
        // Earlier results are dropped before the request, so while it is in flight
        // loadFromSingalton returns an empty copy and getdataFromManifasteId finds nothing.
        m_modelList = new ArrayList<>();

        if (m_modelList == null || m_modelList.size() == 0) {

            if (NetworkConnectivity.isConnected()) {

                // Service call
                ServiceHelper service = new ServiceHelper(ServiceHelper.ROUTE, ServiceHelper.RequestMethod.GET);
                service.addParam("type", "pending");
                service.call(this);

            } else {

                if (m_delegate != null) {
                    // There is no fallback to the stored table when offline; the caller only gets
                    // this message.
                    m_delegate.ModelLoadFailedWithError("Please check Internet Connection");
                }
            }

        } else if (m_modelList != null && m_modelList.size() > 0 && m_delegate != null) {

            m_delegate.ModelLoaded(m_modelList);

        } else if (m_delegate != null) {

            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

    /**
     * Replaces the list only when the table has rows; an empty table or a failed read leaves the
     * held list unchanged, and a failure is only logged.
     */
    public void loadFromDB() {

        try {

            List<RoutePendingInfo> dbList = AdlApplication.Connection().findAll(RoutePendingInfo.class);

            if ((dbList != null) && (dbList.size() > 0)) {

                m_modelList = new ArrayList<>(dbList);
            }

        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * On a failed delete the exception is logged and the list is not reset.
     */
    public void ClearDB() {

        try {

            AdlApplication.Connection().delete(RoutePendingInfo.class);
            m_modelList = null;

        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    @Override
    public void CallFinish(ServiceResponse res) {

        RoutePendingInfo eachModel = null;
        // Set before the reply is checked, so a null RawResponse leaves an empty list as well as
        // reporting an error.
        m_modelList = new ArrayList<>();

        if (res.RawResponse != null) {

            try {

                // The reply is parsed before the table is cleared, so one that is not a JSON
                // array leaves the stored rows. ClearDB sets the list to null, so it is recreated
                // on the next line.
                JSONArray jsonArr = new JSONArray(res.RawResponse);

                ClearDB();
                m_modelList = new ArrayList<>();

                for (int cnt = 0; cnt < jsonArr.length(); cnt++) {

                    // An entry that is not an object is passed over.
                    JSONObject eachObject = jsonArr.optJSONObject(cnt);

                    if (eachObject != null) {

                        // The mapper may return null for an object it cannot read; such entries
                        // are skipped.
                        eachModel = (RoutePendingInfo) new ModelMapHelper().getObject(RoutePendingInfo.class, eachObject);

                        if (eachModel != null) {

                            // Saving before adding keeps the table and the list holding the same
                            // routes.
                            eachModel.save();
                            m_modelList.add(eachModel);
                        }
                    }
                }

            } catch (Exception ex) {
                // An exception after ClearDB leaves the rows saved so far in both table and list,
                // while the delegate hears only the error.
                ex.printStackTrace();

                if (m_delegate != null) {

                    m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
                }
                return;
            }

            if (m_delegate != null) {

                m_delegate.ModelLoaded(m_modelList);
            }
        } else {

            if (m_delegate != null) {

                m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
            }
        }
    }

    @Override
    public void CallFailure(String ErrorMessage) {

        // The service's own ErrorMessage is not passed on; the delegate always gets this fixed
        // text.
        if (m_delegate != null) {

            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

    /**
     * A held list is copied, but a null one is replaced by a new empty list that is returned as
     * is, so the caller's changes reach the shared state.
     */
    public ArrayList<RoutePendingInfo> loadFromSingalton() {

        ArrayList<RoutePendingInfo> sddata = new ArrayList<>();

        if (m_modelList != null) {

            sddata.addAll(m_modelList);

            return sddata;

        } else {

            m_modelList = new ArrayList<>();

            return m_modelList;
        }
    }

    /**
     * Scans a copy of the list and returns the first route whose route_id equals main_id, or null.
     */
    public RoutePendingInfo getdataFromManifasteId(int main_id) {
        // The loop bound reads the held list while indexing the copy, which has the same size;
        // with routes 3 and 9 held, main_id 9 returns the second.
        ArrayList<RoutePendingInfo> sddata = new ArrayList<>();
        RoutePendingInfo rtInfo = null;

        if (m_modelList != null) {

            sddata.addAll(m_modelList);

            for (int i = 0; i < m_modelList.size(); i++
                    ) {

                rtInfo = sddata.get(i);

                if (rtInfo.route_id == main_id) {
                    return rtInfo;
                }
            }
        }

        return null;
    }

    /**
     * With no connection the delegate gets an error at once and no request is made.
     */
    public void RejectCall(RoutePendingInfo item, String reason, final ModelDelegates.UniversalDelegate delegate) {

        if (NetworkConnectivity.isConnected()) {

            // The reason is free text, so it is quoted and escaped as a JSON string
            String uploadParam = String.format("[{\"route_contractor_id\":\"%s\",\"reason\":%s}]",
                    item.route_contractor_id, JSONObject.quote(reason));

            // For route_contractor_id 42 and reason late the body is
            // [{"route_contractor_id":"42","reason":"late"}]; the id is always sent as a JSON
            // string.
            ServiceHelper service =
                    new ServiceHelper(ServiceHelper.REJECT_PENDING_ROUTE, ServiceHelper.RequestMethod.POST, true, uploadParam);

            service.call(new ServiceHelper.ServiceHelperDelegate() {
                @Override
                public void CallFinish(ServiceResponse res) {

                    // Every finished response is passed on as is, including a null one, without
                    // reading a status in its body, unlike doBreakCall in RouteList.
                    delegate.CallDidSuccess(res);
                }

                @Override
                public void CallFailure(String ErrorMessage) {

                    delegate.CallFailedWithError(ErrorMessage);
                }
            });
        } else {

            delegate.CallFailedWithError("Please check your connection");
        }
    }

    public void AcceptCall(RoutePendingInfo item, String dates, final ModelDelegates.UniversalDelegate delegate) {

        if (NetworkConnectivity.isConnected()) {

            // dates is inserted verbatim between the brackets, so it must already be JSON element
            // text: "\"d1\",\"d2\"" gives "route_dates":["d1","d2"] and an empty string gives an
            // empty array.
            String uploadParam = String.format("[{\"route_contractor_id\":\"%s\",\"route_dates\":[%s]}]",
                    item.route_contractor_id, dates);



            ServiceHelper service =
                    new ServiceHelper(ServiceHelper.ACCEPT_PENDING_ROUTE, ServiceHelper.RequestMethod.POST, true, uploadParam);

            service.call(new ServiceHelper.ServiceHelperDelegate() {
                @Override
                public void CallFinish(ServiceResponse res) {

                    delegate.CallDidSuccess(res);
                }

                @Override
                public void CallFailure(String ErrorMessage) {

                    // Unlike loadRoute, the service's own error message reaches the delegate.
                    delegate.CallFailedWithError(ErrorMessage);
                }
            });
        } else {

            delegate.CallFailedWithError("Please check your connection");
        }
    }
}
