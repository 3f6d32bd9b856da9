package com.zentedor.modellist;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the current route list, loads it from the local table or the ROUTE service, and posts
 * break actions. Route results go to m_delegate, as the last loadRoute set it; a break's reply
 * goes to the delegate passed with that call.
 */
public class RouteList implements ServiceHelper.ServiceHelperDelegate {

    private static volatile RouteList _instance;
    public ModelDelegates.UniversalDelegate uDelegate;

    public static RouteList Instance() {
        if (_instance == null) { // Check for the first time

            synchronized (RouteList.class) {
                _instance = new RouteList();
                //if there is no instance available... create new one
            }
        }

        return _instance;
    }

    public ModelDelegates.ModelDelegate<RouteInfo> m_delegate = null;
    protected ArrayList<RouteInfo> m_modelList = null;

    public void loadRoute(ModelDelegates.ModelDelegate<RouteInfo> delegate, boolean is_refresh) {
        // The delegate is kept on the shared instance, so a later call replaces the one an earlier
        // reply reports to.
        this.m_delegate = delegate;
        this.m_modelList = null;

        if (m_modelList == null || m_modelList.size() == 0) {
            // Offline or with no user, the stored rows are delivered; m_modelList stays null if
            // the table is empty.
            if (NetworkConnectivity.isConnected() && UserInfo.getUser()
                    !=
                    null) {
                // A refresh always goes to the service. Otherwise stored rows are used first and
                // the service is called only when there are none.
                if (is_refresh) {
                    // Service call
                    ServiceHelper service = new ServiceHelper(ServiceHelper.ROUTE, ServiceHelper.RequestMethod.GET);

                    service.call(this);
                } else {
                    loadFromDB();

                    if (m_modelList != null && m_modelList.size() > 0) {
                        m_delegate.ModelLoaded(m_modelList);
                    } else {
                        // Service call
                        ServiceHelper service = new ServiceHelper(ServiceHelper.ROUTE, ServiceHelper.RequestMethod.GET);

                        service.call(this);
                    }
                }
            } else {
                loadFromDB();

                m_delegate.ModelLoaded(m_modelList);
            }
        } else if (m_modelList != null && m_modelList.size() > 0 && m_delegate != null) {
            m_delegate.ModelLoaded(m_modelList);
        } else if (m_delegate != null) {
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

    /**
     * Posts one break action for a check-in/out record; status is sent as "action".
     */
    public void doBreakCall( final ModelDelegates.UniversalDelegate delegate, int check_in_out_id, String status ) {
        this.uDelegate = delegate;

        try
        {
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();

        // The body is a one-element JSON array, e.g. [{"check_in_out_id":12,"action":"start"}] for
        // check_in_out_id 12 and status "start".
        jsonObject.put("check_in_out_id",check_in_out_id);
        jsonObject.put("action",status);

            // Finally add the created json object in json array
            jsonArray.put(jsonObject);

            if (NetworkConnectivity.isConnected()) {
                ServiceHelper service = new ServiceHelper(ServiceHelper.BREAK, ServiceHelper.RequestMethod.POST, true,
                        jsonArray.toString());

                service.call(new ServiceHelper.ServiceHelperDelegate() {
                    @Override
                    public void CallFinish(ServiceResponse res) {
                        if( res != null && res.RawResponse != null ) {
                            try {

                                JSONObject jobj = new JSONObject(res.RawResponse);
                                String loginMsg = jobj.optString("msg");
                                String loginStatus = jobj.optString("status");

                                // Any status other than "error" counts as success, including a
                                // missing one, because optString gives "" then.
                                if( loginStatus != null && !loginStatus.equalsIgnoreCase("error") ) {

                                    // The reply goes to the delegate passed to this call, even if
                                    // a later call has replaced the uDelegate field.
                                    delegate.CallDidSuccess(res);

                                } else {
                                    delegate.CallFailedWithError(loginMsg);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                delegate.CallFailedWithError("Please try again");
                            }
                        }
                    }

                    @Override
                    public void CallFailure(String ErrorMessage) {
                        delegate.CallFailedWithError("Please try again");
                    }
                });
            } else {
                uDelegate.CallFailedWithError("Please try again");
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces m_modelList only when the table has rows. With an empty table or a failed read, the
     * previous list, possibly null, stays.
     */
    public void loadFromDB() {

        try {

            List<RouteInfo> dbList = AdlApplication.Connection().findAll(RouteInfo.class);

            if ((dbList != null) && (dbList.size() > 0)) {

                m_modelList = new ArrayList<>(dbList);
            }

        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * CallFinish sets m_modelList to an empty list before calling this, so clear() has a list to
     * work on.
     */
    public void ClearDB() {

        try {

            AdlApplication.Connection().delete(RouteInfo.class);
            m_modelList.clear();
            m_modelList = null;

        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        // Rebuilds the table from the reply: once it is parsed, stored rows are deleted, then each
        // mapped model is saved and added. Table and list then hold the same routes.
        RouteInfo eachModel = null;
        m_modelList = new ArrayList<>();

        if (res.RawResponse != null) {
            try {
                // A reply containing this text is not parsed, and the delegate gets an empty list.
                // Any other reply is parsed before the stored rows are deleted, so one that is not
                // a JSON array leaves them.
                JSONArray jsonArr = res.RawResponse.contains("No records found") ? null : new JSONArray(res.RawResponse);

                ClearDB();

                // ClearDB leaves m_modelList null, so a new list is needed before models are
                // added.
                m_modelList = new ArrayList<>();

                if (jsonArr != null) {

                    for (int cnt = 0; cnt < jsonArr.length(); cnt++) {
                        // An entry that is not an object is passed over, as is one the mapper
                        // cannot read.
                        JSONObject eachObject = jsonArr.optJSONObject(cnt);

                        if (eachObject != null) {
                            eachModel = (RouteInfo) new ModelMapHelper().getObject(RouteInfo.class, eachObject);

                            if (eachModel != null) {
                                // Both spellings of the checked-out status mark the route as ready
                                // for its start location before it is saved.
                                if (eachModel.status.equalsIgnoreCase("Check-Out") || eachModel.status.equalsIgnoreCase("Checked-Out")) {
                                    eachModel.isReadyForStartLocation = true;
                                }

                                eachModel.save();

                                m_modelList.add(eachModel);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (m_delegate != null) {
                    m_delegate.ModelLoadFailedWithError("Something went wrong. Please try again later.");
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
        if (m_delegate != null) {
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

    /**
     * Returns a copy while a list exists. Otherwise it stores a new empty list and returns that
     * field itself, so changes to it affect the shared list.
     */
    public ArrayList<RouteInfo> loadFromSingalton() {
        ArrayList<RouteInfo> sddata = new ArrayList<>();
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
    public RouteInfo getdataFromManifasteId(int main_id) {
        ArrayList<RouteInfo> sddata = new ArrayList<>();
        RouteInfo rtInfo = null;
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
}
