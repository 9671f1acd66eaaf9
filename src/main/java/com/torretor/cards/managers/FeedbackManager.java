/*
 * Builds a share intent for reporting an issue. It captures the root view as a bitmap, saves it as
 * a JPEG in the cache directory, exposes it through a FileProvider URI and attaches it to the
 * intent. The intent also carries a prefilled subject, recipient and body describing the player,
 * device, OS, app version and current game. If the screenshot cannot be saved, the intent is sent
 * without the attachment.
 */
package com.torretor.cards.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.torretor.cards.BuildConfig;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.LocalPlayer;

import java.io.File;
import java.io.FileOutputStream;

public class FeedbackManager {
    private static Bitmap getScreenShot(View view) {
        View rootView = view.getRootView();
        // The drawing cache is enabled only around the capture and is turned off again afterward.
        rootView.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return screenshot;
    }

    private static Uri storeBitmap(Context context, File directory, String packageName, Bitmap bitmap) {
        File imagesDirectory = new File(directory, "images");
        // Returns null when the directory is missing and cannot be created; the caller then leaves
        // out the attachment.
        if (!imagesDirectory.exists() && !imagesDirectory.mkdirs()) {
            return null;
        }
        // The file name is fixed, so each report overwrites the previous screenshot.
        File imageFile = new File(imagesDirectory, "screenshot.jpg");
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The authority is the package name plus ".fileprovider", which has to match the app's
        // FileProvider declaration for the URI to resolve.
        return FileProvider.getUriForFile(context, packageName + ".fileprovider", imageFile);
    }

    public static Intent takeScreenshot(Context context, View view, Game game) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Grants the receiving app read access to the shared content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        Uri screenshotUri = storeBitmap(context, context.getCacheDir(), context.getPackageName(), getScreenShot(view));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hokm - Android - v" + BuildConfig.VERSION_CODE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_TEXT, getBody(game));
        if (screenshotUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }
        return Intent.createChooser(intent, "Share Image");
    }

    public static String getBody(Game game) {
        // The body lists identity, device, OS, version, game and play lines in that order,
        // followed by a separator and a prompt for the user's own description.
        return getId() + "\n" + getDevice() + "\n" + getOS() + "\n" + getVersion() + "\n" + getGame(game) + "\n" + getPlay(game) + "\n" + "--------------------------\n" + "Please explain the issue here:\n";
    }

    public static String getId() {
        // The uid is multiplied by 719 and placed between fixed numbers. For example, uid 10 gives
        // "ID: 7365-7190-64758".
        return "ID: 7365-" + (LocalPlayer.get().getUid() * 719) + "-64758";
    }

    public static String getDevice() {
        return "Device: " + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT;
    }

    public static String getOS() {
        return "OS: API " + Build.VERSION.SDK_INT + " - v" + Build.VERSION.RELEASE;
    }

    public static String getGame(Game game) {
        if (game == null) {
            return "Game: Not available";
        }
        // A game id of 0 is reported as a single-player game.
        return "Game: " + (game.getGid() == 0 ? "Single Player" : game.getGid());
    }

    public static String getPlay(Game game) {
        if (game == null) {
            return "Play: Not available";
        }
        return "Play: " + game.getEventString();
    }

    public static String getVersion() {
        return "Version: v" + BuildConfig.VERSION_CODE;
    }
}
