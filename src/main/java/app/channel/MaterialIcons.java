/*
 * Turns free-form icon names into names from a fixed set and loads the icon font those names are
 * drawn with. NavDrawer sets the returned name as a row's icon text and applies the typeface only
 * when one comes back. A successful load is cached in a static field; a failed load returns null,
 * is not cached, and is tried again on the next call.
 */
package app.channel;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class MaterialIcons
{
    /**
     * Volatile so that a typeface stored by one thread is seen by the others; two racing first
     * calls may each load the font, and the last store wins.
     */
    public static volatile Typeface iconTypeface;

    public static final Set<String> iconNames = SetsKt.setOf(new String[]{
            "account_balance", "account_balance_wallet", "account_circle", "article", "attach_money", "badge", "calendar_today", "call", "campaign", "card_giftcard", 
            "casino", "celebration", "chat", "check_circle", "confirmation_number", "credit_card", "dashboard", "download", "emoji_events", "event", "favorite", 
            "forum", "games", "groups", "headset_mic", "help", "history", "home", "info", "language", "leaderboard", 
            "live_tv", "local_atm", "local_offer", "location_on", "lock", "login", "logout", "mail", "manage_accounts", "menu", 
            "monetization_on", "notifications", "open_in_new", "paid", "payments", "person", "person_add", "photo", "play_circle", "qr_code", 
            "redeem", "savings", "schedule", "search", "security", "settings", "share", "shopping_cart", "sports_esports", "star", 
            "store", "supervisor_account", "support_agent", "trending_up", "verified_user", "videocam", "videogame_asset", "workspace_premium"
    });

    public static String toKnownIconName(String iconName)
    {
        // Trimming and lowering with Locale.ROOT gives the same result in every device locale,
        // e.g. " Home " becomes home, while "Shopping Cart" becomes "shopping cart", which is not
        // in the set and so yields an empty string.
        String normalized = StringsKt.trim((CharSequence) iconName).toString().toLowerCase(Locale.ROOT);

        if (!iconNames.contains(normalized))
            return "";

        return normalized;
    }

    public static Typeface loadIconTypeface(Context context)
    {
        Typeface cached = iconTypeface;
        if (cached != null)
            return cached;

        Object result;
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/material_symbols_outlined.ttf");
            result = typeface;
            iconTypeface = typeface;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        // A failed load yields null instead of a typeface
        Typeface created = (Typeface) (result instanceof Result.Failure ? null : result);
        return created;
    }
}
