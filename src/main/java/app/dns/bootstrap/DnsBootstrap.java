/*
 * One class serves several unrelated roles, and the constructor used decides which one. The roles
 * are a host-address cache kept in shared preferences, a single-host OkHttp resolver, action-mode
 * callback forwarding, a text callback that marks ranges with spans, a Handler-based result
 * dispatcher, a registry of constructors and wrappers, and EditText watcher setup. The fields
 * store and delegate hold different types in each role. Every method casts them to the types its
 * own role needs, so calling a method on an instance built by another constructor fails with
 * ClassCastException.
 */
package app.dns.bootstrap;

import kotlin.text.StringsKt;

import okhttp3.Dns;
import core.ResultCallback;
import core.ResultSink;

import edit.EditTextWatcher;
import edit.WatcherFactory;

import androidx.security.crypto.MasterKey;

import core.Utils;

import androidx.security.crypto.EncryptedSharedPreferences;

import app.channel.CacheEntry;
import app.channel.HostAddressMapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.emoji2.text.o_2;
import androidx.emoji2.text.v_2;
import androidx.emoji2.text.w_2;
import androidx.emoji2.text.y_2;

import compat.FadeOutListener;
import compat.ResourceRequestResult;

import action.ActionMode;
import action.ActionModeCallback;

import menu.BottomBarMode;

import kotlin.collections.CollectionsKt;

import tasks.ResultTask;

import kotlin.jvm.internal.Intrinsics;

import overlay.OverlayHideTask;

import emoji.SpanSource;

import result.ResourceResult;

import view.UiChromeMode;
import view.ViewGroupHelper;
import view.ViewTagHelper;

import registry.PrimitiveConstructor;
import registry.PrimitiveKey;
import registry.RegistryData;

import wrapper.PrimitiveWrapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DnsBootstrap implements Dns, o_2, ActionModeCallback {

    public final Object store;
    public Object delegate;

    /**
     * Builds the address-cache role: delegate ends up as a SharedPreferences and store as an empty
     * ConcurrentHashMap. Entries already saved in preferences are not loaded into memory here.
     */
    public DnsBootstrap(Context context) {
            super();
            Context appCtx = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(appCtx, "getApplicationContext(...)");
            SharedPreferences prefs;
            try {
                MasterKey masterKey = new MasterKey.Builder(appCtx)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();
                prefs = EncryptedSharedPreferences.create(
                        appCtx,
                        "cms_apk_dns_cache_secure",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Exception e) {
                // Any failure while creating the key or the encrypted preferences falls back to
                // plain private preferences under a different file name. Only the exception's
                // class name is logged.
                Log.w("CmsApkDns", "encrypted prefs unavailable: " + e.getClass().getSimpleName());
                prefs = appCtx.getSharedPreferences("cms_apk_dns_cache", Context.MODE_PRIVATE);
                Intrinsics.checkNotNull(prefs);
            }
            this.delegate = prefs;
            this.store = new ConcurrentHashMap();
    }

    /**
     * Needs store to be a ResourceRequestResult and delegate to be an ActionModeCallback. Insets
     * are requested again before creation is handed to the delegate.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ViewGroup viewGroup = ((ResourceRequestResult) this.store).decorGroup;
        WeakHashMap weakHashMap = ViewTagHelper.tracker;
        ViewGroupHelper.requestApplyInsets(viewGroup);
        return ((ActionModeCallback) this.delegate).onCreateActionMode(mode, menu);
    }

    /**
     * Acts only when the bit with value 4 in emojiMetadata.c is clear. Otherwise it returns true
     * without changing anything.
     */
    @Override
    public boolean b(CharSequence charSequence, int i, int i2, v_2 emojiMetadata) {
        if ((emojiMetadata.c & 4) <= 0) {
            // The span target is created lazily on the first qualifying call. A plain CharSequence
            // is copied into a SpannableString, so spans go on that copy and not on the caller's
            // text.
            if (((y_2) this.delegate) == null) {
                this.delegate = new y_2(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
            }
            Object spanSource = this.store;
            ((SpanSource) spanSource).getClass();
            ((y_2) this.delegate).setSpan(new w_2(emojiMetadata), i, i2, 33);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return ((ActionModeCallback) this.delegate).onActionItemClicked(mode, item);
    }

    public DnsBootstrap(Object obj, Object other) {
        super();
        this.delegate = obj;
        this.store = other;
    }

    /**
     * Returns null when no qualifying call has happened yet.
     */
    @Override
    public Object d() {
        return (y_2) this.delegate;
    }

    /**
     * The delegate is notified first, and the host's state is torn down after that.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((ActionModeCallback) this.delegate).onDestroyActionMode(mode);
        ResourceRequestResult appCompat = (ResourceRequestResult) this.store;
        // Removes the pending hide callback so it cannot run after the action mode has ended.
        if (appCompat.hideScheduled != null) {
            appCompat.window.getDecorView().removeCallbacks(appCompat.hideRunnable);
        }
        if (appCompat.actionModeView != null) {
            // Cancels any running animation first so two animations do not fight over the view's
            // alpha. The new fade-out is then recorded as the current one.
            UiChromeMode vpa = appCompat.currentAnimation;
            if (vpa != null) {
                vpa.cancel();
            }
            UiChromeMode animator = ViewTagHelper.animate(appCompat.actionModeView);
            animator.alpha(0.0F);
            appCompat.currentAnimation = animator;
            animator.setListener(new FadeOutListener(2, this));
        }
        appCompat.actionMode = null;
        ViewGroup viewGroup = appCompat.decorGroup;
        WeakHashMap weakHashMap = ViewTagHelper.tracker;
        ViewGroupHelper.requestApplyInsets(viewGroup);
        appCompat.cleanupActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, BottomBarMode menu) {
        return ((ActionModeCallback) this.delegate).onPrepareActionMode(mode, menu);
    }

    public DnsBootstrap() {
        super();
        this.delegate = new HashMap();
        this.store = new HashMap();
    }

    /**
     * @param resourceResult result carrying a status code and a payload.
     */
    public void dispatchResult(ResourceResult resourceResult) {
        ResultCallback resultCallback = (ResultCallback) this.delegate;
        int i = resourceResult.code;
        Handler handler = (Handler) this.store;
        if (i == 0) {
            handler.post(new ResultTask(resultCallback, 3, resourceResult.payload));
        } else {
            handler.post(new OverlayHideTask(resultCallback, resourceResult.code));
        }
    }

    /**
     * Registers a {@code PrimitiveConstructor}; a different one already registered for the same key is an error.
     */
    public void registerPrimitiveConstructor(PrimitiveConstructor primitiveConstructor)
            throws GeneralSecurityException {
        // Constructors are keyed by the pair of key class and value class. Two constructors that
        // differ only in value class therefore coexist.
        PrimitiveKey primitiveKey =
                new PrimitiveKey(
                        primitiveConstructor.keyClass,
                        primitiveConstructor.valueClass);
        HashMap hashMap = (HashMap) this.delegate;
        if (hashMap.containsKey(primitiveKey)) {
            PrimitiveConstructor registeredConstructor =
                    (PrimitiveConstructor) hashMap.get(primitiveKey);
            // Equality is checked in both directions, so an asymmetric equals cannot slip a
            // different object in. Re-registering an equal object is a no-op that keeps the first
            // instance.
            if (!registeredConstructor.equals(primitiveConstructor)
                    || !primitiveConstructor.equals(registeredConstructor)) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal PrimitiveConstructor object for already"
                                + " existing object of type: " + primitiveKey);
            }
        } else {
            hashMap.put(primitiveKey, primitiveConstructor);
        }
    }

    /**
     * Registers a {@code PrimitiveWrapper} object.
     */
    public void registerPrimitiveWrapper(PrimitiveWrapper primitiveWrapper) throws GeneralSecurityException {
        if (primitiveWrapper == null) {
            throw new NullPointerException("wrapper must be non-null");
        }
        // Unlike constructors, wrappers are keyed by input class alone, so only one wrapper per
        // input class is allowed.
        Class wrapperClass = primitiveWrapper.getInputClass();
        HashMap hashMap = (HashMap) this.store;
        if (hashMap.containsKey(wrapperClass)) {
            PrimitiveWrapper registeredWrapper = (PrimitiveWrapper) hashMap.get(wrapperClass);
            if (!registeredWrapper.equals(primitiveWrapper)
                    || !primitiveWrapper.equals(registeredWrapper)) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal PrimitiveWrapper object or input class"
                                + " object for already existing object of type" + wrapperClass);
            }
        } else {
            hashMap.put(wrapperClass, primitiveWrapper);
        }
    }

    public DnsBootstrap(RegistryData registryData) {
        // Both maps are copied, so later registrations do not change the maps held by
        // registryData.
        HashMap hashMap = new HashMap(registryData.constructors);
        this.delegate = hashMap;
        this.store = new HashMap(registryData.wrappers);
    }

    public DnsBootstrap(EditText editText) {
        super();
        this.delegate = editText;
        EditTextWatcher textWatcher = new EditTextWatcher(editText);
        this.store = textWatcher;
        editText.addTextChangedListener(textWatcher);
        // Double-checked creation of the shared factory under WatcherFactory.LOCK. The second
        // check stops two threads that both saw null from each creating a factory.
        if (WatcherFactory.instance == null) {
            synchronized (WatcherFactory.LOCK) {
                if (WatcherFactory.instance == null) {
                    WatcherFactory watcherFactory = new WatcherFactory();
                    try {
                        // Passing false looks the class up without running its static
                        // initialisers. If the lookup throws, changeWatcherClass keeps its earlier
                        // value.
                        WatcherFactory.changeWatcherClass =
                                Class.forName(
                                        "android.text.DynamicLayout$ChangeWatcher",
                                        false,
                                        WatcherFactory.class.getClassLoader());
                    } catch (Throwable th) {
                        // left unset when the class can't be loaded
                    }
                    // The instance is published only after the lookup attempt, so a thread that
                    // sees it non-null also skips the lookup.
                    WatcherFactory.instance = watcherFactory;
                }
            }
        }
        editText.setEditableFactory(WatcherFactory.instance);
    }

    public DnsBootstrap(ResourceRequestResult appCompat, ResultSink windowCallback) {
        this.store = appCompat;
        this.delegate = windowCallback;
    }

    public DnsBootstrap(String dnsHostname, ArrayList addresses) {
        Intrinsics.checkNotNullParameter(dnsHostname, "dnsHostname");
        this.delegate = dnsHostname;
        this.store = addresses;
    }

    /**
     * Answers for exactly one hostname. The comparison is case-sensitive, and every other name
     * throws UnknownHostException.
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(host, "hostname");
        String dnsHostname = (String) this.delegate;
        if (!Intrinsics.areEqual(dnsHostname, host)) {
            throw new UnknownHostException("BootstrapDns called for " + host + " instead of " + dnsHostname);
        }
        // Returns the list given to the constructor itself, not a copy.
        return (List) this.store;
    }

    /**
     * Needs dns to come from the Context constructor, because store is used as the in-memory map
     * and delegate as the preferences.
     */
    public static void cacheAddresses(DnsBootstrap dns, String host, List<InetAddress> addresses) {
        Object usable = new ArrayList();
        for (Object address : addresses) {
            String ip = ((InetAddress) address).getHostAddress();
            // keep only addresses with a non-null host address that passes the check
            if (ip != null && !StringsKt.isBlank(ip)) {
                ((ArrayList) usable).add(address);
            }
        }
        // If no address is usable, nothing is written and any earlier entry for the host is left
        // as it was.
        if (!((ArrayList) usable).isEmpty()) {
            // Locale.ROOT keeps keys stable across device locales, so the same host always maps to
            // the same key.
            String key = host.toLowerCase(Locale.ROOT);
            long now = System.currentTimeMillis();
            // Entries expire after 86,400,000 ms, which is 24 hours. For example, now = 1,000
            // gives expires = 86,401,000.
            long expires = now + 86400L * 1000L;
            CacheEntry entry = new CacheEntry((ArrayList) usable, now, expires);
            ((ConcurrentHashMap) dns.store).put(key, entry);
            try {
                // The stored string has the form "now|expires|addresses", for example
                // "1000|86401000|a,b", with each address rendered by HostAddressMapper. A limit of
                // -1 means the list is never truncated.
                String serialised = now + "|" + expires + "|" + CollectionsKt.joinToString((ArrayList) usable, ",", "", "", -1, "...", HostAddressMapper.INSTANCE);
                ((SharedPreferences) dns.delegate).edit().putString(key, serialised).apply();
            } catch (Throwable t) {
                // A failed preferences write is only reported, and the in-memory entry stored
                // above stays in place.
                Utils.captureFailure(t);
            }
        }
    }
}
