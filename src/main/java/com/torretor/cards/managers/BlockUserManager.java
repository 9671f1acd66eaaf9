/*
 * Keeps blocked user ids in an in-memory set that is loaded lazily from a comma-separated string
 * in LocalStore and written back on every change. isBlocked performs the load, and blockUser and
 * unblockUser call it first, which makes blockedIds non-null before they modify it.
 */
package com.torretor.cards.managers;

import com.torretor.cards.model.player.LocalPlayer;

import java.util.HashSet;
import java.util.Set;

public class BlockUserManager {
    private static final String kLocalStoreKey = "kBlockedUsersKey";
    private static Set<Long> blockedIds;

    public static String getBlockedDisplayName() {
        return "***";
    }

    private static Set<Long> getBlockedUsers() {
        if (blockedIds == null) {
            // An empty stored value splits into one empty element, which fails to parse and is
            // skipped, as is any non-numeric entry.
            String[] split = LocalStore.getString(kLocalStoreKey, "").split(",");
            blockedIds = new HashSet<>(split.length);
            for (String id : split) {
                try {
                    blockedIds.add(Long.parseLong(id));
                } catch (Exception unused) {
                }
            }
        }
        return blockedIds;
    }

    public static void unblockUser(long uid) {
        if (!isBlocked(uid)) {
            return;
        }
        blockedIds.remove(uid);
        StringBuilder sb = new StringBuilder();
        for (long blockedId : blockedIds) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(blockedId);
        }
        // Rebuilds the whole stored string from the set, so the stored order follows the set's
        // iteration order.
        LocalStore.put(kLocalStoreKey, sb.toString());
    }

    public static void blockUser(long uid) {
        if (isBlocked(uid)) {
            return;
        }
        // Id 0 and the local player's own uid are never blocked.
        if (uid == 0 || uid == LocalPlayer.get().getUid()) {
            return;
        }
        blockedIds.add(uid);
        String storedIds = LocalStore.getString(kLocalStoreKey, "");
        if (storedIds.length() == 0) {
            LocalStore.put(kLocalStoreKey, "" + uid);
            return;
        }
        // Appends to the stored string rather than rebuilding it; the isBlocked check above keeps
        // duplicates out.
        LocalStore.put(kLocalStoreKey, storedIds + "," + uid);
    }

    public static boolean isBlocked(long uid) {
        return getBlockedUsers().contains(uid);
    }
}
