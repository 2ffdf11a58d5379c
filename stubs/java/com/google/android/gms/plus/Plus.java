/*
 * Stand-in for the Google+ API entry point (com.google.android.gms.plus.Plus), because
 * play-services-plus is not served. Google's sign-in service is not rebuilt: Plus.API plugs into the
 * served GoogleApiClient (play-services-base/basement 8.4.0, whose client interfaces are published
 * only under obfuscated names: Api.zza = client builder, Api.zzb = client, Api.zzc = client key,
 * GoogleApiClient.zza = connection progress callback, internal.zzf = client settings,
 * internal.zzp = account accessor) as an API whose client connects when the device holds a Google
 * account (the one set on the builder, else the first one AccountManager lists) and fails with
 * SIGN_IN_REQUIRED when it holds none. GoogleApiClient itself first checks that Google Play
 * services are installed, so without them the connection fails before reaching this client.
 * AccountApi.getAccountName gives the connected account's name.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<PlusClient>();

    private static final Api.zza<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlusClient(context, looper, settings.getAccount(), callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        /** Name of the account the client connected with; the client must be connected. */
        public String getAccountName(GoogleApiClient client) {
            PlusClient plusClient = client.zza(CLIENT_KEY);
            if (!plusClient.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return plusClient.account.name;
        }
    }

    private static final class PlusClient implements Api.zzb {
        private final Context context;
        private final Handler handler;
        private final Account requestedAccount;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private Account account;
        private boolean connecting;

        PlusClient(Context context, Looper looper, Account requestedAccount,
                GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context.getApplicationContext();
            this.handler = new Handler(looper);
            this.requestedAccount = requestedAccount;
            this.connectionCallbacks = connectionCallbacks;
        }

        /** Connects, reporting the outcome to progress on the client's looper. */
        @Override
        public void zza(final GoogleApiClient.zza progress) {
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    account = findAccount();
                    if (account == null) {
                        progress.zza(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    } else {
                        progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                        connectionCallbacks.onConnected(null);
                    }
                }
            });
        }

        private Account findAccount() {
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            for (Account candidate : accounts) {
                if (requestedAccount == null || requestedAccount.equals(candidate)) {
                    return candidate;
                }
            }
            return null;
        }

        @Override
        public void disconnect() {
            connecting = false;
            account = null;
        }

        @Override
        public boolean isConnected() {
            return account != null;
        }

        /** No remote service to reach. */
        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        /** Needs no separate sign-in. */
        @Override
        public boolean zzmE() {
            return false;
        }

        /** Offers no sign-in of its own. */
        @Override
        public boolean zznb() {
            return false;
        }

        /** No sign-in intent. */
        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("Plus stand-in, account=").println(account);
        }

        /** No service binder. */
        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
