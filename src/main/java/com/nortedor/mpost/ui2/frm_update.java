package com.nortedor.mpost.ui2;

import app.sync.InstallSourceUtils;
import app.util.ServiceLocator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started by frm_initialize instead of the sign-on when the server knows a newer version than the
 * installed one and this device can update. An app installed from a store is updated there;
 * otherwise the package at SOFTWARE_UPDATE_URL is downloaded and handed to the package installer,
 * which InstallSourceUtils.canSelfUpdate found allowed. Back quits the application, as on the
 * other start screens.
 */
public class frm_update extends Activity
{
    public Button updateButton;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.frm_update_message);
        updateButton = new Button(this);
        updateButton.setText(R.string.frm_update_button);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(message);
        content.addView(updateButton);
        setContentView(content);

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startUpdate();
            }
        });
    }

    /**
     * The store page opens at once; a package download runs off the UI thread and the button
     * stays disabled until it ends, so a failed download can be tried again.
     */
    public final void startUpdate()
    {
        if (InstallSourceUtils.isInstalledFromPlayStore(this))
        {
            InstallSourceUtils.openMarketPage(this);
            return;
        }

        final String updateUrl = ServiceLocator.preferences.readString(this, "SOFTWARE_UPDATE_URL");
        final File apk = new File(getCacheDir(), "update.apk");
        updateButton.setEnabled(false);
        new Thread()
        {
            @Override
            public void run()
            {
                final boolean downloaded = download(updateUrl, apk);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateButton.setEnabled(true);
                        if (downloaded)
                        {
                            Uri uri = FileProvider.getUriForFile(frm_update.this, getPackageName() + ".provider", apk);
                            UpdateManager.updateFromPackage(frm_update.this, uri);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns false when the address is missing or the download fails; a partial file is removed.
     */
    public static boolean download(String address, File target)
    {
        if (address == null || address.length() == 0)
            return false;

        try (InputStream in = new URL(address).openStream(); OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            return true;
        }
        catch (Exception e)
        {
            target.delete();
            return false;
        }
    }

    @Override
    public final void onBackPressed()
    {
        startActivity(new Intent(this, frm_terminate_application.class));
        finish();
    }
}
