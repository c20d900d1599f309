/*
 * Gives the system account framework an authenticator that does no work: every override returns
 * null. The authenticator is built once in onCreate, and onBind returns its binder, which depends
 * on onCreate running first, as the service lifecycle ensures.
 */
package com.selrilia.qlink.app.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 系统账号认证服务：MainPresenter.sysncAccount添加的账号类型(com.selrilia.qlink)需要它，
 * SyncService才会被系统调度。账号只用于同步，不做认证。
 */
public class AuthenticatorService extends Service {

    /**
     * Created in onCreate and returned to every bind.
     */
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // getIBinder comes from AbstractAccountAuthenticator and is the binder the system
        // AccountManager uses to reach this authenticator.
        return mAuthenticator.getIBinder();
    }

    /**
     * None of the overrides uses the response, account or options it receives, so adding, editing,
     * confirming, updating, feature checks and token requests all yield nothing for this account
     * type.
     */
    class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
