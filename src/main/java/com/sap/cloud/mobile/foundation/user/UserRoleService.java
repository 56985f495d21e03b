package com.sap.cloud.mobile.foundation.user;

import android.app.Application;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserRoleService is the class that can be used by the application for querying user information and user roles. This
 * information about the user and user roles can be used for enabling or disabling of certain screens and operations of
 * the application.
 *
 * @see UserRoles
 */
public class UserRoleService extends MobileService {

    /**
     * Static, so one listener is shared by all callers. addChangeListenner replaces any previous
     * listener instead of adding to it.
     */
    private static volatile UserInfoChangeListenner userInfoChangeListenner;

    private static final Logger LOGGER = LoggerFactory.getLogger(UserRoleService.class);

    private boolean isFirst = true;

    private UserInfo oldInfo;

    private UserRoles userRoles;

    private static final UserRoleService instance = new UserRoleService();

    private UserRoleService() {
        // private
    }

    public static UserRoleService getInstance() {
        return instance;
    }

    @Override
    protected void init(Application application, SettingsParameters parameters) {
        userRoles = new UserRoles(ClientProvider.get(), parameters);
    }

    @Override
    protected void onEvent(SDKApplicationState.SDKEventType eventType) {
        switch (eventType) {
            case SESSION_CREATED:
                // Roles load only on the first SESSION_CREATED. isFirst is never reset, so later
                // sessions do not reload.
                if (isFirst) {
                    loadUserRoles();
                    isFirst = false;
                }
                break;
            case ONFRONT:
                // On foreground, roles reload only while onboarding is in progress.
                if (MobileServices.getInstance().isOnboarding()) {
                    loadUserRoles();
                }
                break;
            default:
                break;
        }
    }

    private void loadUserRoles() {
        // Without a listener no request is sent at all. A listener registered after the first
        // session misses that load until a foreground reload.
        if (userInfoChangeListenner != null) {
            userRoles.load(new UserRoles.CallbackListener() {

                @Override
                public void onSuccess(UserInfo result) {
                    LOGGER.debug("user info update success: " + result.toString());
                    // Re-read at completion because the static listener may have been replaced or
                    // cleared while the request ran.
                    UserInfoChangeListenner listenner = userInfoChangeListenner;
                    if (listenner != null) {
                        listenner.onUserInformationChanged(oldInfo, result);
                        // oldInfo starts null, so the first callback gets null as the old info. It
                        // is updated only when a listener received the result.
                        oldInfo = result;
                    }
                }

                @Override
                public void onError(Throwable exception) {
                    LOGGER.error("update user information failed: " + exception.getMessage(), exception);
                }
            });
        } else {
            LOGGER.warn("UserInfoChangeListenner did not set!");
        }
    }

    public static void addChangeListenner(UserInfoChangeListenner listenner) {
        userInfoChangeListenner = listenner;
    }

    /**
     * Interface definition for a callback to be invoked when the User Information (such as username, id and roles)
     * changed. You can query the information of the user and the roles using this interface.
     */
    public interface UserInfoChangeListenner {

        /**
         * Callback invoked then the User Information changed.
         *
         * @param oldInfo
         *            The old User Information.
         * @param newInfo
         *            The latest User Information. It contains all the user roles for your application.
         */
        void onUserInformationChanged(UserInfo oldInfo, UserInfo newInfo);

    }
}
