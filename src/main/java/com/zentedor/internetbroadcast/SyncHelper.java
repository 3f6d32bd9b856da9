/*
 * Sends stored offline records to the server in stages through one shared instance. Each stage
 * reads every stored record of its kind and sends the ones whose temp id is negative, one call per
 * record through a helper that wraps the model's server call. Each call adds to m_pending, and the
 * callback that brings the count down starts the next stage's scan. A stage that sends nothing
 * moves on from its own scan. The last stage lowers the progress flag and gives
 * CallDidSuccess(null) to the delegate passed to startSync, if there is one.
 */
package com.zentedor.internetbroadcast;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.Utils;
import com.zentedor.model.AddDailyInfo;
import com.zentedor.model.AddLocationInfo;
import com.zentedor.model.CheckOutInfo;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.PartMissingInfo;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.model.RetryInfo;
import com.zentedor.model.RmaInfo;
import com.zentedor.model.SendAmountInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

/**
 * Pushes locally stored records to the server in a fixed chain: check-in, daily manifest, part
 * missing, retry, RMA, send amount, delivery, check-out, then location. Each stage starts the
 * next either directly or from the callback of the last of its calls to report.
 */
public class SyncHelper {
    private static volatile SyncHelper _instance;
    /**
     * Gets CallDidSuccess(null) once the location stage finishes. It is null when the chain was
     * started through startSyncing, and then nobody is told.
     */
    ModelDelegates.UniversalDelegate m_delegate;
    boolean quot_sent = true;
    /**
     * Calls of the running stage that have not reported yet. The callback that brings it to zero
     * (or below, when chains overlap) starts the next stage.
     */
    int m_pending = 0;
    
    /**
     * Creates the single shared instance lazily with double-checked locking. The volatile field
     * and the second null test under the class lock make concurrent first calls share one fully
     * built object.
     */
    public static SyncHelper Instance() {
        if (_instance == null) {
            synchronized (SyncHelper.class) {
                if (_instance == null) {
                    _instance = new SyncHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * This function is uesd to start Check-in syncing
     */

    public void startSyncing() {
        Utils.LogInfo("startSyncing   **********");
        // Starts only when a user exists and no sync is flagged as running.
        if (UserInfo.getUser() != null) {
            if (!AdlApplication.getSync()) {
                // The progress flag raised here is lowered only at the end of the location stage,
                // in DoAddLocation or in a DoAddLocations callback.
                AdlApplication.setProgress(true);
                startSync(null);
            }
        }
    }

    public void startSync(final ModelDelegates.UniversalDelegate delegate) {
        // Shared by every stage. A later startSync replaces the delegate the earlier chain will
        // report to, and starts the count of awaited calls afresh.
        m_delegate = delegate;
        m_pending = 0;
        ArrayList<CheckinInfo> allCheckInData = new ArrayList<>();
        allCheckInData = CheckinInfo.getAllCheckInData();

        // Marks that this scan has sent at least one record. After that, moving on is left to the
        // callbacks. Unlike m_pending, it is local and callbacks cannot change it.
        int pending = 0;
        for (int i = 0; i < allCheckInData.size(); i++) {
            final CheckinInfo cInfo = allCheckInData.get(i);
            if (cInfo != null) {
                // Only records with a negative send_temp_id are sent. Every such record starts its
                // own call, and the last call to report starts the next stage.
                if (cInfo.send_temp_id < 0) {
                    m_pending++;
                    doCheckInCall(cInfo);
                    pending = 1;
                } else {
                    // The direct move-on happens only at the last index and only when nothing was
                    // sent. For ids 4 and 7, the scan reaches index 1 with pending 0 and calls
                    // DoAddDailyMenifest itself. For ids -5, 7 and 9, record -5 is sent and sets
                    // pending, so index 2 does nothing and the callback of -5 moves on. A null
                    // entry is skipped, even at the last index.
                    if (i == (allCheckInData.size() - 1) && pending == 0) {
                        DoAddDailyMenifest();
                    }
                }
            }
        }
        // An empty list has no last index to reach inside the loop, so this check moves on
        // instead.
        if ((allCheckInData != null) && (allCheckInData.size() == 0)) {
            DoAddDailyMenifest();
        }
    }

    /**
     * Sends one check-in record and reports back to the check-in stage's shared count.
     */
    public void doCheckInCall(final CheckinInfo cInfo) {
        Utils.LogInfo("OFFLINE__CHECKIN__ID__START" + cInfo.send_temp_id);
        CheckinInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                Utils.LogInfo("OFFLINE__CHECKIN__ID__START__FINISH__FAIL" + cInfo.send_temp_id);
                // Failure and success count down the same way, so a failed check-in never keeps
                // the chain from reaching the daily manifest.
                if (--m_pending <= 0) {
                    DoAddDailyMenifest();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                Utils.LogInfo("OFFLINE__CHECKIN__ID__FINISH__SUCCESS" + cInfo.send_temp_id);
                if (--m_pending <= 0) {
                    DoAddDailyMenifest();
                }
            }
        }, cInfo);
    }

    /**
     * Sends one daily manifest record. Either outcome counts down, and the call that reaches zero
     * starts the part-missing scan.
     */
    public void doAddDaily(final AddDailyInfo daily_info) {

        AddDailyInfo.AddToDailyMenifest(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending <= 0) {
                    DoPartMissing();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoPartMissing();
                }
            }
        }, daily_info);
    }

    /**
     * Sends one part-missing record. The last call to report, whether it failed or succeeded,
     * starts the retry scan.
     */
    public void AddPartMissing(final PartMissingInfo info) {
        PartMissingInfo.AddToPartMissing(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending <= 0) {
                    DoRetry();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoRetry();
                }
            }
        }, info);
    }

    /**
     * Sends one retry record. Once the count runs out, it calls the no-argument DoRMA overload,
     * which scans the RMA records.
     */
    public void DoRetryOffline(final RetryInfo info) {
        RetryInfo.DoRetry(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending <= 0) {
                    DoRMA();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoRMA();
                }
            }

        }, info, 0);
    }

    /**
     * This overload sends a single RMA record. The one without arguments reads and picks the
     * records, then calls this one for each of them.
     */
    public void DoRMA(final RmaInfo info) {
        Utils.LogInfo("OFFLINE__RMA__ID__START" + info.rma_temp_id);
        RmaInfo.DoRetry(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                // The next stage starts before the log line below runs. If the send-amount scan
                // leads to more work at once, its logging comes before this record's failure log.
                if (--m_pending <= 0) {
                    DoSendAmountData();
                }
                Utils.LogInfo("OFFLINE__RMA__ID__FAIL" + info.rma_temp_id);
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoSendAmountData();
                }
                Utils.LogInfo("OFFLINE__RMA__ID__FINISH" + info.rma_temp_id);
            }

        }, info, 0);
    }
    
    /**
     * Both outcomes move on to the location stage.
     */
    public void DoChcekOut(final CheckOutInfo info) {

        CheckOutInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending <= 0) {
                    DoAddLocation();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoAddLocation();
                }
            }
        }, info);
    }
    
    /**
     * Sends one amount record. The last call to report starts the delivery scan.
     */
    public void SendAmount(final SendAmountInfo info) {
        SendAmountInfo.SendAmountToServer(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending <= 0) {
                    DoSendMyDelivery();
                }
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending <= 0) {
                    DoSendMyDelivery();
                }
            }
        }, info);
    }
    
    /**
     * Sends one delivery record and ends with the check-out scan. DoSendMyDelivery passes only
     * non-null records, so every call it counts makes a server call that reports back.
     */
    private void RecordDelivery(final RecordDeliveryInfo amt_info) {
        if (amt_info != null) {
            RecordDeliveryInfo.SendAmountToServer(new ModelDelegates.UniversalDelegate() {
                @Override
                public void CallFailedWithError(final String error) {
                    if (--m_pending <= 0) {
                        DoCheckOut();
                    }
                }

                @Override
                public void CallDidSuccess(final ServiceResponse res) {
                    if (--m_pending <= 0) {
                        DoCheckOut();
                    }
                }
            }, amt_info);
        }
    }

    /**
     * Same scan as the check-in stage, keyed on send_temp_id. It counts daily records into
     * m_pending and hands over to the part-missing stage.
     */
    public void DoAddDailyMenifest() {
        ArrayList<AddDailyInfo> allDailyData = AddDailyInfo.getAllDailyData();
        int pending = 0;
        for (int i = 0; i < allDailyData.size(); i++) {
            final AddDailyInfo cInfo = allDailyData.get(i);
            if (cInfo != null) {
                if (cInfo.send_temp_id < 0) {
                    m_pending++;
                    doAddDaily(cInfo);
                    pending = 1;
                } else {
                    if (i == (allDailyData.size() - 1) && pending == 0) {
                        DoPartMissing();
                    }
                }
            }
        }
        if ((allDailyData != null) && (allDailyData.size() == 0)) {
            DoPartMissing();
        }
    }

    /**
     * Unlike the other stages, a part-missing record is picked by its user_send_temp_id. It is
     * sent when that value is below zero.
     */
    public void DoPartMissing() {
        ArrayList<PartMissingInfo> allPartMissing = PartMissingInfo.getAllPartMissing();
        int pending = 0;
        for (int i = 0; i < allPartMissing.size(); i++) {
            final PartMissingInfo cInfo = allPartMissing.get(i);
            if (cInfo != null) {
                if (cInfo.user_send_temp_id < 0) {
                    m_pending++;
                    AddPartMissing(cInfo);
                    pending = 1;
                } else {
                    if (i == (allPartMissing.size() - 1) && pending == 0) {
                        DoRetry();
                    }
                }
            }
        }
        if ((allPartMissing != null) && (allPartMissing.size() == 0)) {
            DoRetry();
        }
    }
    
    /**
     * Scans the retry records by retry_temp_id. When it sends none, it goes straight on to the RMA
     * scan.
     */
    public void DoRetry() {
        ArrayList<RetryInfo> allRetryData = RetryInfo.getAllRetryData();
        int pending = 0;
        for (int i = 0; i < allRetryData.size(); i++) {
            final RetryInfo cInfo = allRetryData.get(i);
            if (cInfo != null) {
                if (cInfo.retry_temp_id < 0) {
                    m_pending++;
                    DoRetryOffline(cInfo);
                    pending = 1;
                } else {
                    if (i == (allRetryData.size() - 1) && pending == 0) {
                        DoRMA();
                    }
                }
            }
        }
        if ((allRetryData != null) && (allRetryData.size() == 0)) {
            DoRMA();
        }
    }

    /**
     * Scans the RMA records by rma_temp_id and sends each negative one through the one-argument
     * overload. When none is sent, it goes straight on to the send-amount scan.
     */
    public void DoRMA() {
        ArrayList<RmaInfo> allRmaData = RmaInfo.getAllRmaData();
        int pending = 0;
        for (int i = 0; i < allRmaData.size(); i++) {
            final RmaInfo cInfo = allRmaData.get(i);
            if (cInfo != null) {
                if (cInfo.rma_temp_id < 0) {
                    m_pending++;
                    DoRMA(cInfo);
                    pending = 1;
                } else {
                    if (i == (allRmaData.size() - 1) && pending == 0) {
                        DoSendAmountData();
                    }
                }
            }
        }
        if ((allRmaData != null) && (allRmaData.size() == 0)) {
            DoSendAmountData();
        }
    }
    
    /**
     * Scans the amount records by amount_temp_id. The last callback, or the scan itself when
     * nothing is sent, starts the delivery stage.
     */
    public void DoSendAmountData() {
        ArrayList<SendAmountInfo> allSendAmountData = SendAmountInfo.getAllSendAmountData();
        int pending = 0;
        for (int i = 0; i < allSendAmountData.size(); i++) {
            final SendAmountInfo cInfo = allSendAmountData.get(i);
            if (cInfo != null) {
                if (cInfo.amount_temp_id < 0) {
                    m_pending++;
                    SendAmount(cInfo);
                    pending = 1;
                } else {
                    if (i == (allSendAmountData.size() - 1) && pending == 0) {
                        DoSendMyDelivery();
                    }
                }
            }
        }
        if ((allSendAmountData != null) && (allSendAmountData.size() == 0)) {
            DoSendMyDelivery();
        }
    }
    
    public void DoSendMyDelivery() {
        ArrayList<RecordDeliveryInfo> allSendDeliveryData = RecordDeliveryInfo.getAllSendDeliveryData();
        // Same rule as the earlier stages, keyed on delivery_temp_id.
        int pending = 0;
        for (int i = 0; i < allSendDeliveryData.size(); i++) {
            final RecordDeliveryInfo amt_info = allSendDeliveryData.get(i);

            // The null test is part of this condition, so a null entry falls into the else branch.
            // Unlike the earlier stages, a null last entry still moves the chain on when nothing
            // was sent.
            if (amt_info != null && amt_info.delivery_temp_id < 0) {
                m_pending++;
                RecordDelivery(amt_info);
                pending = 1;
            } else {
                if (i == (allSendDeliveryData.size() - 1) && pending == 0) {
                    DoCheckOut();
                }
            }
        }
        if ((allSendDeliveryData != null) && (allSendDeliveryData.size() == 0)) {
            DoCheckOut();
        }
    }
    
    public void DoCheckOut() {
        ArrayList<CheckOutInfo> allCheckOutData = CheckOutInfo.getAllCheckOutData();
        int pending = 0;
        // Same rule as the earlier stages, keyed on send_temp_id, moving on to location.
        for (int i = 0; i < allCheckOutData.size(); i++) {
            final CheckOutInfo cInfo = allCheckOutData.get(i);
            // Like the delivery scan, a null record here goes to the else branch and can trigger
            // the move to the location stage.
            if (cInfo != null && cInfo.send_temp_id < 0) {
                m_pending++;
                DoChcekOut(cInfo);
                pending = 1;
            } else {
                if (i == (allCheckOutData.size() - 1) && pending == 0) {
                    DoAddLocation();
                }
            }
        }
        if ((allCheckOutData != null) && (allCheckOutData.size() == 0)) {
            DoAddLocation();
        }
    }
 
    /**
     * Final stage. Each way out of it ends the chain, either here or in the last DoAddLocations
     * callback.
     */
    public void DoAddLocation() {
        ArrayList<AddLocationInfo> alllocation = AddLocationInfo.getAlllocation();
        if (alllocation != null && alllocation.size() > 0) {

            int pending = 0;
            for (int i = 0; i < alllocation.size(); i++) {
                AddLocationInfo cInfo = alllocation.get(i);
                // Records are picked by a negative send_temp_id, and null entries go to the else
                // branch, as in the two stages before.
                if (cInfo != null && cInfo.send_temp_id < 0) {
                    m_pending++;
                    DoAddLocations(cInfo);
                    pending = 1;
                } else {
                    // Nothing was sent and this is the last record, so the chain ends here. The
                    // progress flag is lowered before the delegate is told, the reverse of the
                    // order in the DoAddLocations callbacks.
                    if (i == (alllocation.size() - 1) && pending == 0) {
                        AdlApplication.setProgress(false);
                        if (m_delegate != null) {
                            m_delegate.CallDidSuccess(null);
                        }
                    }
                }
            }
        } else {
            // With no location records, the chain ends here.
            AdlApplication.setProgress(false);
            if (m_delegate != null) {
                m_delegate.CallDidSuccess(null);
            }
        }
    }

    public void DoAddLocations(final AddLocationInfo info) {
        // Once the last location call reports, the delegate gets CallDidSuccess(null), even when
        // that call fails.
        AddLocationInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(final String error) {
                if (--m_pending > 0) {
                    return;
                }
                // Here the delegate hears before the progress flag is lowered. When several
                // location calls are outstanding, only the one that brings m_pending to zero or
                // below gets this far.
                if (m_delegate != null) {
                    m_delegate.CallDidSuccess(null);
                }
                AdlApplication.setProgress(false);
            }

            @Override
            public void CallDidSuccess(final ServiceResponse res) {
                if (--m_pending > 0) {
                    return;
                }
                if (m_delegate != null) {
                    m_delegate.CallDidSuccess(null);
                }
                AdlApplication.setProgress(false);
            }
        }, info);
    }
}
