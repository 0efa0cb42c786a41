package se.dravedex.hif.modules.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import se.dravedex.core.external.qr.QRActivity;
import se.dravedex.hif.NZChildFramework;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;

public class EAModuleQRReader extends Activity implements NZChildFramework {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    // Set while a start is posted, so that the resume and the refresh of one showing open one scanner.
    private boolean m_scanPosted;
    // Set by the scanner's result, so that the resume which follows it does not open the scanner again.
    private boolean m_resultReceived;

    private void showQR() {
        if (m_scanPosted) return;
        m_scanPosted = true;
        /* Start the QR activity after a short delay */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_scanPosted = false;
                Intent intent = new Intent(EAModuleQRReader.this, QRActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_exit_other);
            }
        }, 300);
    }

    @Override
    public void refreshView() {
        showQR();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after returning from QRActivity, because onActivityResult is followed by
        // onResume. That resume does not post another launch.
        if (!m_resultReceived) showQR(); // Otherwise the child shows qr on resume.
        m_resultReceived = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_resultReceived = true;
        // Result codes other than OK and CANCELED are ignored.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(EAModuleQRReader.this, QRWebViewActivity.class);
            intent.putExtra("url", data.getStringExtra("qr"));
            ((NZParentActivity) getParent()).pushActivityToNavigation(null, intent);
        } else if (resultCode == RESULT_CANCELED) {
            ((NZParentActivity) getParent()).popActivityFromNavigation(resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled, and Activity's default key handling is skipped.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation must be set after finish for it to apply to this transition.
        overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_exit_other);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the activity is finished directly instead.
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }
}
