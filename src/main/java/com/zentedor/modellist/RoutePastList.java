/*
 * Holds the list of past routes as one shared instance, fetches it from the ROUTE service with
 * type=past, and mirrors each reply into the RoutePastInfo table. loadRoute records the delegate
 * and starts the request only when the held list is null or empty; otherwise it hands back the
 * list already in memory. The reply comes back through CallFinish or CallFailure, which report to
 * whichever delegate loadRoute set last. A parsed reply replaces the stored rows and the held list
 * together, so loadFromSingalton and getdataFromManifasteId read what the last reply loaded.
 */
package com.zentedor.modellist;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RoutePastInfo;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutePastList implements ServiceHelper.ServiceHelperDelegate {

    private static volatile RoutePastList _instance;

    public static RoutePastList Instance() {
        if (_instance == null) { // Check for the first time

            synchronized (RoutePastList.class) {
                //if there is no instance available... create new one
                _instance = new RoutePastList();
            }
        }

        return _instance;
    }

    /**
     * Receives the results of CallFinish and CallFailure; each loadRoute call replaces it, so a
     * reply goes to the latest caller.
     */
    public ModelDelegates.ModelDelegate<RoutePastInfo> m_delegate = null;
    protected ArrayList<RoutePastInfo> m_modelList = null;

    public void loadRoute(ModelDelegates.ModelDelegate<RoutePastInfo> delegate) {
        this.m_delegate = delegate;

        // A non-empty list is returned from memory with no request, so a refetch needs the list
        // emptied first, for example by ClearDB, which also deletes the table.
        if (m_modelList == null || m_modelList.size() == 0) {
            if (NetworkConnectivity.isConnected()) {
                // Service call
                ServiceHelper service = new ServiceHelper(ServiceHelper.ROUTE, ServiceHelper.RequestMethod.GET);
                service.addParam("type", "past");
                service.call(this);
            } else {
                if (m_delegate != null) {
                    // When offline with no list in memory the table is not read; the caller only
                    // gets this message.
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
     * Replaces the list only when the table has at least one row, so an empty table or a failed
     * read leaves the held list as it was.
     */
    public void loadFromDB() {

        try {

            List<RoutePastInfo> dbList = AdlApplication.Connection().findAll(RoutePastInfo.class);

            if ((dbList != null) && (dbList.size() > 0)) {

                m_modelList = new ArrayList<>(dbList);
            }

        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * If the delete throws, the exception is logged and the list keeps its entries.
     */
    public void ClearDB() {

        try {
            AdlApplication.Connection().delete(RoutePastInfo.class);
            m_modelList = null;
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        RoutePastInfo eachModel = null;
        // Set before the reply is checked, so a null RawResponse leaves an empty list behind as
        // well as the error.
        m_modelList = new ArrayList<>();
        // The old rows are deleted once the reply is parsed, so stored rows are replaced by this
        // reply; one that is not a JSON array leaves them.
        if (res.RawResponse != null) {
            try {
                JSONArray jsonArr = new JSONArray(res.RawResponse);
                ClearDB();

                m_modelList = new ArrayList<>();

                for (int cnt = 0; cnt < jsonArr.length(); cnt++) {
                    // An entry that is not an object is passed over.
                    JSONObject eachObject = jsonArr.optJSONObject(cnt);

                    if (eachObject != null) {
                        // An object the mapper cannot read comes back null and is skipped.
                        eachModel = (RoutePastInfo) new ModelMapHelper().getObject(RoutePastInfo.class, eachObject);

                        if (eachModel != null) {
                            // Each model is saved before it is added, so table and list hold the
                            // same entries.
                            eachModel.save();

                            m_modelList.add(eachModel);
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception after ClearDB keeps the rows saved so far in the table and list,
                // yet the delegate only gets the error.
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
        // The service's ErrorMessage is dropped; the delegate always gets this fixed text.
        if (m_delegate != null) {
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
        }
    }

    /**
     * Returns a copy when a list exists, but when none does it returns the new empty list itself,
     * so additions made by the caller land in the held list.
     */
    public ArrayList<RoutePastInfo> loadFromSingalton() {
        ArrayList<RoutePastInfo> sddata = new ArrayList<>();
        if (m_modelList != null) {
            sddata.addAll(m_modelList);
            return sddata;
        } else {
            m_modelList = new ArrayList<>();
            return m_modelList;
        }
    }

    /**
     * Returns the first route whose route_id equals main_id, or null; with routes 5 and 7 held,
     * main_id 7 gives the second.
     */
    public RoutePastInfo getdataFromManifasteId(int main_id) {
        ArrayList<RoutePastInfo> sddata = new ArrayList<>();
        RoutePastInfo rtInfo = null;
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
