/*
 * Keeps the master manifests of one route in a single shared in-memory list. It fills that list
 * from the manifest service, or from the local rows for the route when there is no network.
 * loadMaster stores the delegate and route id in fields, and the asynchronous reply later arrives
 * in CallFinish. CallFinish reads that same r_id, replaces the route's stored rows with the parsed
 * ones and hands the list to the delegate. Because these fields belong to one shared instance, a
 * second loadMaster before the first reply changes which delegate and route that reply uses.
 * AddToDaily posts manifest ids for a route through its own delegate, and the two getters read
 * whatever list was filled last.
 */
package com.zentedor.modellist;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterManifasteList implements ServiceHelper.ServiceHelperDelegate {
    private static volatile MasterManifasteList _instance;

    /**
     * Route id of the latest loadMaster. CallFinish uses it both to delete the route's old rows
     * and to stamp each new row.
     */
    int r_id;
    public ModelDelegates.LoginDelegate m_loginDelegate;
    public ModelDelegates.ModelDelegate<MasterManifasteInfo> m_delegate = null;
    /**
     * Null until a load runs. ClearDB sets it back to null, and loadFromDB(int) always leaves a
     * non-null list.
     */
    protected ArrayList<MasterManifasteInfo> m_modelList = null;

    /**
     * Returns the stored instance once one exists. When none is stored yet, it creates and stores
     * one while holding the class lock.
     */
    public static MasterManifasteList Instance() {
        if (_instance != null)
            return _instance;
        else {
            synchronized (MasterManifasteList.class) {
                _instance = new MasterManifasteList();
                return _instance;
            }
        }
    }

    //========================== Public Methods =============================

    public void loadMaster(ModelDelegates.ModelDelegate<MasterManifasteInfo> master_delegate, int route_id) {
        // Both fields must be set before the call, because the reply handled in CallFinish reads
        // them rather than these parameters.
        m_delegate = master_delegate;
        r_id=route_id;

        // Online, the request is a GET with type=master and the route id. Offline, the rows cached
        // for the route are served instead.
        if (NetworkConnectivity.isConnected()) {
            ServiceHelper sv = new ServiceHelper(ServiceHelper.MANIFEST, ServiceHelper.RequestMethod.GET);
            sv.addParam("type", "master");
            sv.addParam("route_id", route_id);
            sv.call(this);
        } else {
            // Offline: serve the cached manifests of this route
            loadFromDB(r_id);
            // loadFromDB(int) resets the list before querying, so the delegate gets an empty list,
            // not null, when the route has no cached rows or the query fails.
            if (m_delegate != null)
                m_delegate.ModelLoaded(m_modelList);
        }
    }


    public void loadFromDB(int route_id) {
        try {

            // Resetting first means a failed query or a route with no rows leaves an empty list
            // rather than an earlier route's manifests.
            m_modelList = new ArrayList<MasterManifasteInfo>();

            ActiveRecordBase connection = AdlApplication.Connection();
            // The column name comes from the camel-notation helper and becomes the clause
            // "<column>=?", with the route id bound as a string argument.
            String wherecls_r_id= CamelNotationHelper.toSQLName("route_id");
            List<MasterManifasteInfo> dbList = null;
            dbList = connection.find(MasterManifasteInfo.class, wherecls_r_id+"=?",
                    new String[]{String.valueOf(route_id)});

            if (dbList != null && dbList.size() > 0) {
                m_modelList = new ArrayList<MasterManifasteInfo>(dbList);
            }
        } catch (ActiveRecordException e) {
            // Failures are only logged, so the caller just sees the empty list set above.
            e.printStackTrace();
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }


    /**
     * The match is on the route id column. Rows are deleted one by one, and only
     * ActiveRecordException is caught here.
     */
    public  void  ClearDbById(int route_id){
        try {

            ActiveRecordBase connection = AdlApplication.Connection();
            String wherecls_r_id= CamelNotationHelper.toSQLName("route_id");
            List<MasterManifasteInfo> dbList = null;
            dbList = connection.find(MasterManifasteInfo.class, wherecls_r_id+"=?",
                    new String[]{""+route_id});

            if (dbList != null && dbList.size() > 0) {
                // Each matching row is removed through its own delete call.
                for (MasterManifasteInfo info:dbList)
                    info.delete();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the rows of every route. Unlike the route version, it does not reset the list, so an
     * empty table or a failure keeps the previous list.
     */
    public void loadFromDB() {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            List<MasterManifasteInfo> dbList = null;
            dbList = connection.findAll(MasterManifasteInfo.class);

            if (dbList != null && dbList.size() > 0) {
                m_modelList = new ArrayList<MasterManifasteInfo>(dbList);
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    /**
     * Deletes the rows of every route, not only the current one. If the delete throws, the null
     * assignment is skipped and the list is kept.
     */
    public void ClearDB() {
        try {
            ActiveRecordBase connection = AdlApplication.Connection();
            connection.delete(MasterManifasteInfo.class);

            m_modelList = null;
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    //========================== ServiceHelperDelegate Methods =============================
    @Override
    public void CallFinish(ServiceResponse r) {

        // The earlier list is dropped before parsing. Any failure below therefore leaves an empty
        // or partly filled list, never the old one.
        m_modelList = new ArrayList<MasterManifasteInfo>();

        if (r.RawResponse != null) {
            JSONObject jsonobj;
            try {
                jsonobj = new JSONObject(r.RawResponse);

                String key="master";

                // getJSONArray throws for a missing or non-array "master", into the catch
                // before the old values are cleared, and the delegate gets a failure.
                JSONArray jsonArr = jsonobj.getJSONArray(key);

                // Collect data from Online and Clear Old Values

                ClearDbById(r_id);
                // A fresh list is made after the route's rows are deleted, so the list and the
                // table hold the same new rows.
                m_modelList = new ArrayList<MasterManifasteInfo>();


                for (int i = 0; i < jsonArr.length(); i++) {
                    // getJSONObject throws for an entry that is not an object. Control then
                    // reaches the catch after this route's old rows are already deleted and
                    // earlier entries saved.
                    JSONObject _obj = jsonArr.getJSONObject(i);
                    int _id = _obj.optInt("manifest_day_id");
                    if (_obj != null) {
                        ModelMapHelper<MasterManifasteInfo> mapper = new ModelMapHelper<MasterManifasteInfo>();
                        // The mapper builds the model from the JSON fields. A null result is
                        // skipped, so that entry is neither saved nor listed.
                        MasterManifasteInfo model = mapper.getObject(MasterManifasteInfo.class, _obj);
                        if (model != null) {
                            // The route id is taken from r_id, because the offline read and
                            // ClearDbById both filter on this column.
                            model.route_id = r_id;
                            // Saving before adding keeps the cache in step with the list handed to
                            // the delegate.
                            model.save();
                            m_modelList.add(model);
                        }
                    }


                }

            } catch (Exception e) {
                // The delegate gets a fixed message, not the exception text. m_modelList keeps
                // whatever entries were added before the failure.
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
     * The transport error text is not passed on. The delegate always receives the same fixed
     * message.
     */
    @Override
    public void CallFailure(String Error) {
        if (m_delegate != null)
            m_delegate.ModelLoadFailedWithError("Something went wrong!\nPlease try again later.");
    }



    /**
     * Posts a one-element JSON array in which both values are JSON strings. For example, route 7
     * and manifest ids "12" give [{"route_id":"7","manifest_ids":"12"}]. Offline, nothing is sent
     * and no callback is made.
     */
    public  void  AddToDaily(final ModelDelegates.LoginDelegate delegate,int route_id,final String manifaste_id){
        // Kept in a field, but the callbacks below use the final parameter directly.
        m_loginDelegate=delegate;
        if (NetworkConnectivity.isConnected()) {
            String json = String.format("[{\"route_id\":\"%s\",\"manifest_ids\":\"%s\"}]",+route_id,manifaste_id);
            ServiceHelper sv = new ServiceHelper(ServiceHelper.ADD_DAILY_MANIFEST, ServiceHelper.RequestMethod.POST, true, json);
            sv.call(new ServiceHelper.ServiceHelperDelegate() {
                @Override
                public void CallFinish(ServiceResponse r) {
                    if (r.RawResponse != null) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(r.RawResponse);
                            // Only a status equal to "error", ignoring case, is a failure, and its
                            // "msg" is passed on. Any other value counts as success, including a
                            // missing status, which optString returns as an empty string.
                            String status=obj.optString("status");
                            if (status.equalsIgnoreCase("error")){
                                String msg=obj.optString("msg");
                                delegate.LoginFailedWithError(msg);
                            }else {
                                delegate.LoginDidSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            delegate.LoginFailedWithError("Please try again");
                        }
                    } else {
                        delegate.LoginFailedWithError("Please tru again");
                    }
                }

                @Override
                public void CallFailure(String Error) {
                    // The transport error text is dropped in favour of a network message.
                    delegate.LoginFailedWithError("please check your network conncetion");
                }
            });
        }
    }




    /**
     * When a list exists, returns a copy, so callers can change it without touching the shared
     * list. When none exists, it stores a new empty list and returns that shared list itself.
     */
    public ArrayList<MasterManifasteInfo> loadFromSingalton(){
        ArrayList<MasterManifasteInfo> list=new ArrayList<>();
        if (m_modelList !=null){
            list.addAll(m_modelList);
        }else {
            m_modelList=new ArrayList<MasterManifasteInfo>();
            return m_modelList;
        }
        return list;
    }

    /**
     * Linear search on manifest_id that returns the first match as the shared object, not a copy.
     * It returns null when nothing matches or no list is loaded.
     */
    public MasterManifasteInfo getdataFromManifasteId(int main_id){
        ArrayList<MasterManifasteInfo> list=new ArrayList<>();
        MasterManifasteInfo info=null;
        if (m_modelList !=null){
            list.addAll(m_modelList);
            for (int i=0;i<m_modelList.size();i++){
                info=list.get(i);
                if (info.manifest_id==main_id){
                   return info;
                }
            }
        }
        return null;
    }

}
