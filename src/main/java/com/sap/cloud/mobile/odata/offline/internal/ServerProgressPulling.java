/*
 * Polls a server-side sync status entity while an offline operation runs, and forwards each new
 * status to the delegate as open, download, upload or send-store progress. create builds an online
 * provider for the progress service under the session's service root and loads its metadata; it
 * returns null when that fails, so callers must check for null. The constructor resolves the
 * SyncStatusSet properties and builds one query keyed by the operation ID. startPulling sets the
 * flag and schedules a one-shot timer whose PullTask runs the query asynchronously. A success or a
 * 404 schedules the next round through doPulling, so polling goes on until stopPulling clears the
 * flag or another error ends the chain.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataService;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DataValueList;
import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.OnlineODataProvider;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.offline.OfflineODataOperationStep;
import com.sap.cloud.mobile.odata.offline.OfflineODataProvider;
import com.sap.cloud.mobile.odata.offline.OfflineODataProviderDelegate;
import com.sap.smp.client.odata.offline.lodata.ClientLogLevel;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ServerProgressPulling {
  /**
   * Timer threads and async callbacks read this flag, and volatile makes a stopPulling call from
   * another thread visible at their next check.
   */
  private volatile boolean pullingStarted = false;

  /**
   * The status last forwarded to the delegate, kept across rounds so an unchanged status is not
   * reported twice; it is null until the first report.
   */
  private EntityValue lastStatus = null;

  private OfflineODataProvider offlineProvider;

  private OfflineODataProviderDelegate delegate;

  private DataService onlineService;

  private OperationSessionInfo sessionInfo;

  private Property pCurrentStepID;
  private Property pCurrentStepNumber;
  private Property pTime;
  private Property pParameters;

  /**
   * Built once in the constructor and reused every round; it reads the single SyncStatusSet entity
   * whose OperationID key is this session's operation.
   */
  private DataQuery query;

  public static ServerProgressPulling create(
      OfflineODataProvider provider, OperationSessionInfo sessionInfo, OfflineODataProviderDelegate delegate ) {
    try {
      // The relative path is resolved against serviceRoot by java.net.URL rules, so the last path
      // segment of a root without a trailing slash is replaced rather than kept.
      URL url = new URL(sessionInfo.serviceRoot, String.format("mobileservices/application/%s/syncprogress/v1/runtime", sessionInfo.httpClient.getApplicationID()));
      OnlineODataProvider onlineProvider    = new OnlineODataProvider("OfflineProgressService", url.toString(),
              sessionInfo.httpClient.getOkHttpClient());

      // Errors from this service are handled by the error callback in PullTask instead of the
      // provider's own logging.
      onlineProvider.getServiceOptions().setLogErrors(false);
      onlineProvider.getServiceOptions().setLogWarnings(false);

      // This loads synchronously; any exception here is swallowed by the catch below, which gives
      // the same null result as missing metadata.
      onlineProvider.loadMetadata(HttpHeaders.empty, RequestOptions.none);

      // If the loading metadata fails, we do not want to do progress status pulling.
      if ( !onlineProvider.hasMetadata() ) {
        return null;
      }

      return new ServerProgressPulling(provider, delegate, onlineProvider, sessionInfo);
    }
    catch ( Exception ignored ) {
    }

    // This is reached only after an exception above; the caller gets null and no polling is set
    // up.
    return null;
  }

  private ServerProgressPulling(OfflineODataProvider offlineProvider, OfflineODataProviderDelegate delegate,
                                OnlineODataProvider onlineProvider, OperationSessionInfo sessionInfo) {
    this.offlineProvider = offlineProvider;
    this.delegate = delegate;

    this.onlineService = new DataService(onlineProvider);
    this.sessionInfo = sessionInfo;

    // Each property is looked up once here so that every poll reuses the resolved Property
    // objects.
    EntitySet entitySet = onlineProvider.getMetadata().getEntitySet("SyncStatusSet");
    pCurrentStepID = entitySet.getEntityType().getProperty("CurrentStepID");
    pCurrentStepNumber = entitySet.getEntityType().getProperty("CurrentStepNumber");
    pTime = entitySet.getEntityType().getProperty("Time");
    pParameters = entitySet.getEntityType().getProperty("Parameters");

    query = new DataQuery().from(entitySet).withKey(
            new EntityKey().with("OperationID", StringValue.of(sessionInfo.operationId)));
  }

  /**
   * The flag must be set before doPulling, because doPulling returns at once while it is false.
   */
  public void startPulling() {
    this.pullingStarted = true;
    doPulling();
  }

  /**
   * This only clears the flag; a pending timer or an in-flight query checks it and then neither
   * reports nor reschedules.
   */
  public void stopPulling() {
    this.pullingStarted = false;
  }

  private void doPulling() {
    if ( !pullingStarted ) {
      return;
    }

    // A fresh Timer each round, and its task cancels that timer when it runs. The next round is
    // scheduled only after the previous query completes, so rounds never overlap.
    Timer timer = new Timer();
    // Timer treats the delegate's interval as a delay in milliseconds before the single run.
    timer.schedule(new PullTask( this, timer ), delegate.getCloudProgressPullInterval());
  }

  private boolean isDuplicateProgressStatus(EntityValue value){
    if ( lastStatus == null ) {
      return false;
    }
    // A status counts as a duplicate when step ID, step number and time all match. A change in the
    // parameters alone does not count as new, so step 3 with the same time is skipped.
    return pCurrentStepID.getInt(lastStatus) == pCurrentStepID.getInt(value) &&
        pCurrentStepNumber.getInt(lastStatus) == pCurrentStepNumber.getInt(value) &&
        pTime.getValue(lastStatus).equals(pTime.getValue(value));
  }

  private void processMessage(EntityValue value) {
    OfflineODataOperationStep operationStep = ProgressUpdateHelper
        .getOperationStepIDfromValue(pCurrentStepID.getInt(value));

    if ( isDuplicateProgressStatus(value) ) {
      return;
    }
    // The status is recorded before the delegate is called, so a later identical poll is dropped
    // even if the callback throws.
    lastStatus = value;

    int currentStepNumber = pCurrentStepNumber.getInt(value);
    GlobalDateTime time = GlobalDateTime.castRequired(pTime.getValue(value));

    // Parameter values become strings in list order; these strings feed both the message and the
    // progress object.
    DataValueList stepParametersList = pParameters.getBasicList(value);
    String[] parameters = new String[stepParametersList.length()];
    int i = 0;
    for (DataValue v : stepParametersList) {
      parameters[i] = v.toString();
      ++i;
    }
    String message = ProgressUpdateHelper.getMessageFor(operationStep, currentStepNumber,
        sessionInfo.totalNumberOfSteps, parameters);

    // Operation types other than these four get no callback, although lastStatus has already been
    // updated.
    switch( sessionInfo.operationType ) {
      case OPEN:
        OperationType.OfflineODataProviderOperationProgressImpl providerOpenProgress =
            new OperationType.OfflineODataProviderOperationProgressImpl();
        providerOpenProgress.setCommonValues(sessionInfo.operationId, currentStepNumber,
            sessionInfo.totalNumberOfSteps, time, operationStep, parameters, message);
        delegate.updateOpenProgress(offlineProvider, providerOpenProgress);
        break;
      case DOWNLOAD:
        OperationType.OfflineODataProviderDownloadProgressImpl providerDownloadProgress =
            new OperationType.OfflineODataProviderDownloadProgressImpl();
        providerDownloadProgress.setCommonValues(sessionInfo.operationId, currentStepNumber,
            sessionInfo.totalNumberOfSteps, time, operationStep, parameters, message);
        // Only download progress carries the session's subset.
        providerDownloadProgress.setSubset(sessionInfo.subset);
        delegate.updateDownloadProgress(offlineProvider, providerDownloadProgress);
        break;
      case UPLOAD:
        OperationType.OfflineODataProviderOperationProgressImpl providerUploadProgress =
            new OperationType.OfflineODataProviderOperationProgressImpl();
        providerUploadProgress.setCommonValues(sessionInfo.operationId, currentStepNumber,
            sessionInfo.totalNumberOfSteps, time, operationStep, parameters, message);
        delegate.updateUploadProgress(offlineProvider, providerUploadProgress);
        break;
      case SEND_STORE:
        OperationType.OfflineODataProviderOperationProgressImpl sendStoreProgress =
            new OperationType.OfflineODataProviderOperationProgressImpl();
        sendStoreProgress.setCommonValues(sessionInfo.operationId, currentStepNumber,
            sessionInfo.totalNumberOfSteps, time, operationStep, parameters, message);
        delegate.updateSendStoreProgress(offlineProvider, sendStoreProgress);
        break;
      default:
        // Ignore all others.
        break;
    }
  }

  private static class PullTask extends TimerTask {
    private ServerProgressPulling pullObject;
    private Timer timer;

    public PullTask(ServerProgressPulling pullObject, Timer timer) {
      this.pullObject = pullObject;
      this.timer = timer;
    }

    @Override
    public void run() {
      // Each timer runs only this one task, so let its thread end after this run.
      timer.cancel();
      if (!pullObject.pullingStarted) {
        return; // A timer may still fire after pulling was stopped; skip processing in that case
      }
      // Both callbacks re-check the flag, because stopPulling may have run while the query was in
      // flight.
      pullObject.onlineService.executeQueryAsync(pullObject.query, (result) -> {
        if (pullObject.pullingStarted) {
          // A null result skips reporting but still schedules the next round.
          if ( result != null ) {
            EntityValue value = result.getRequiredEntity();
            pullObject.processMessage(value);
          }
          pullObject.doPulling();
        }
      }, (error) -> {
        if (pullObject.pullingStarted) {
          if ( error instanceof DataServiceException ) {
            DataServiceException e = (DataServiceException)error;
            // If we get 404 from the back-end, continue the pulling.
            // If it is other error code, stop the pulling
            if ( e.getStatus() == 404 ) {
              pullObject.doPulling();
            }
            else {
              // No doPulling call happens on this branch, so the polling chain ends here even
              // though the flag is left set.
              OfflineODataLogger.log(ClientLogLevel.ERROR, "Pulling server progress failed with http status " + e.getStatus());
            }
          }
          else {
            // Errors that are not DataServiceException also end the chain without rescheduling.
            OfflineODataLogger.log(ClientLogLevel.ERROR, "Pulling server progress failed. " + error.getMessage());
          }
        }
      });
    }
  }
}
