/*
 * Runs a timed exercise-class screen: it shows seven exercises with their animations, runs a
 * ten-second countdown with voice and whistle cues, and then moves to the next screen. onCreate
 * builds the rows, the buttons and the ad banner. start() creates a CountDownTimer whose ticks
 * write into the shared fields timeRemaining, isPaused and isCanceled. The click handlers,
 * onStop/onStart and the back handlers read or set those same flags to pause, cancel or resume it.
 * Subscription flags kept in a private preferences file decide whether the banner is loaded and
 * whether the menu dialog offers the upgrade button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields, not locals, because the timer callbacks, the lifecycle
 * methods and several click listeners must all see the same values.
 */
public class C9Act extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device, so that device receives test ads when
     * setUpBottomBanner runs.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Stays hidden for subscribers and is only loaded for others; onResume, onPause and onDestroy
     * null-check it before forwarding the lifecycle call.
     */
    private AdView mBottomBanner;
    /**
     * Opens the same file as getPreferenceObject, with mode 0 (Context.MODE_PRIVATE), and returns
     * a new editor on each call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Reads from the app-wide file named by PREF_FILE, not from the default preferences that
     * sharedPref holds.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false for any key that was never written, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);

    }
    /**
     * Uses commit(), which writes to storage synchronously before returning, so a read that
     * follows sees the new value; the boolean result of commit is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value).commit();

    }

    /**
     * File that holds the subscription flags keyed by SubsActivity ids; it is separate from the
     * default settings file read by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * Created and initialised in onCreate; the pause button, start() and onFinish queue spoken
     * text through it.
     */
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the countdown while timeRemaining keeps its last
     * value, so start() can resume from there.
     */
    private boolean isPaused = false;
    /**
     * Stops the countdown like isPaused does; it is set by the close and back actions and by
     * opening an exercise detail screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, starting at 10000 (ten seconds); each tick overwrites it, so a new timer
     * built in start() continues from the last shown value.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only after the
     * screen was hidden mid-run.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref; // Settings
    /**
     * Fills the screen in a fixed order: static content first, then the ad, timer views and TTS,
     * then the buttons that need them. The pause and play handlers use sharedPref, which is
     * assigned before any click can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids a recreation on rotation that would
        // rebuild the screen and lose the countdown fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView imgPortada = (ImageView) findViewById(R.id.image);
        imgPortada.setImageResource(R.drawable.est_clases_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.est_clases_09);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_est_clases_09);

        TextView texto1 = (TextView) findViewById(R.id.text01);
        texto1.setText(R.string.est_03);

        TextView texto2 = (TextView) findViewById(R.id.text02);
        texto2.setText(R.string.est_06);

        TextView texto3 = (TextView) findViewById(R.id.text03);
        texto3.setText(R.string.est_31);

        TextView texto4 = (TextView) findViewById(R.id.text04);
        texto4.setText(R.string.est_64);

        TextView texto5 = (TextView) findViewById(R.id.text05);
        texto5.setText(R.string.est_61);

        TextView texto6 = (TextView) findViewById(R.id.text06);
        texto6.setText(R.string.est_59);

        TextView texto7 = (TextView) findViewById(R.id.text07);
        texto7.setText(R.string.est_49);

        // Each GIF is read fully from assets into a byte array before it is handed to the view. A
        // failed read is caught and ignored, so a missing file just leaves that row without
        // animation and the rest of the screen still loads.
        GifImageView gif = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("est_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif.setBytes(bytes);
            gif.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = getAssets().open("est_06.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = getAssets().open("est_31.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = getAssets().open("est_64.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = getAssets().open("est_61.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = getAssets().open("est_59.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = getAssets().open("est_49.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        // Each of the seven rows shows the same fixed label "25", set independently of the
        // ten-second countdown.
        TextView secs1 = (TextView) findViewById(R.id.secs01);
        secs1.setText("25");
        TextView secs2 = (TextView) findViewById(R.id.secs02);
        secs2.setText("25");
        TextView secs3 = (TextView) findViewById(R.id.secs03);
        secs3.setText("25");
        TextView secs4 = (TextView) findViewById(R.id.secs04);
        secs4.setText("25");
        TextView secs5 = (TextView) findViewById(R.id.secs05);
        secs5.setText("25");
        TextView secs6 = (TextView) findViewById(R.id.secs06);
        secs6.setText("25");
        TextView secs7 = (TextView) findViewById(R.id.secs07);
        secs7.setText("25");

        // The layout provides fifteen exercise rows; rows one to seven get click handlers and rows
        // eight to fifteen are hidden further down.
        LinearLayout layout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Resolved once here as final locals, so the anonymous click listeners below can capture
        // them.
        final String titu01 = getString(R.string.est_03);
        final String des01 = getString(R.string.Desc_est_03);

        final String titu02 = getString(R.string.est_06);
        final String des02 = getString(R.string.Desc_est_06);

        final String titu03 = getString(R.string.est_31);
        final String des03 = getString(R.string.Desc_est_31);

        final String titu04 = getString(R.string.est_64);
        final String des04 = getString(R.string.Desc_est_64);

        final String titu05 = getString(R.string.est_61);
        final String des05 = getString(R.string.Desc_est_61);

        final String titu06 = getString(R.string.est_59);
        final String des06 = getString(R.string.Desc_est_59);

        final String titu07 = getString(R.string.est_49);
        final String des07 = getString(R.string.Desc_est_49);


        // Each row sets both flags before opening the detail screen, so the next tick cancels a
        // running countdown. Because isPaused is then true, onStop does not set resumeOnStart, and
        // the user has to press play again after returning. The extras pass the localised title,
        // the description, the asset name of the GIF and a video id string.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "est_03.gif");
                intent.putExtra("video", "DZ3IEME3gsA");
                startActivity(intent);
            }
        });
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "est_06.gif");
                intent.putExtra("video", "tY2H-5ohi9Q");
                startActivity(intent);
            }
        });
        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "est_31.gif");
                intent.putExtra("video", "Qhm1gwpuJT8");
                startActivity(intent);
            }
        });
        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "est_64.gif");
                intent.putExtra("video", "9NIxbrYrH_M");
                startActivity(intent);
            }
        });
        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "est_61.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });
        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "est_59.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C9Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "est_49.gif");
                intent.putExtra("video", "4G_cnf3oEUk");
                startActivity(intent);
            }
        });
        // Hides the rows this class does not use; View.GONE also removes them from the layout, so
        // they leave no blank space.
        layout08.setVisibility(View.GONE);
        layout09.setVisibility(View.GONE);
        layout10.setVisibility(View.GONE);
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. When the monthly flag is false, the ad is loaded even if the biyearly or yearly
        // flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            // already subscribed
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                // already subscribed
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Rotated by 180 degrees, so the bar fills from the opposite side and shrinks that way as
        // onTick lowers the progress.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // Initialised here so it can be used as soon as the user presses play or pause.
        ttsManager.init(this);

        // Cancels the countdown, finishes this screen and opens RutEst; onBackPressed does the
        // same.
        ImageView btn = (ImageView) findViewById(R.id.buttonClose);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutEst.class));
            }
        });
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only pauses; with isPaused set, onStop will not schedule an automatic resume, so
                // the countdown stays paused after sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(sendIntent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView btnMenu = (ImageView) findViewById(R.id.buttonMenu);
        btnMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the instance is not kept.
                DialogMenu d = new DialogMenu(C9Act.this);
            }
        });
        // Unlike the exercise rows, this does not pause the timer. onStop therefore sees it
        // running, stops it and sets resumeOnStart, and onStart restarts it when the user comes
        // back.
        ImageView btnEdit = (ImageView) findViewById(R.id.buttonEditar);
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Settings screen preferences: "voz" turns spoken cues on or off and "pito" turns the
        // whistle on or off; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // The spoken cue is queued before the flag is set. The actual stop happens at the next
        // tick, up to 100 ms later, which leaves the last shown value in timeRemaining.
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String textpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpause);
                }
                isPaused = true;
            }
        });
        // This class does not override onNewIntent, so this hands the launch intent to the
        // inherited implementation.
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and replaces any existing timer with a new one that starts from
     * timeRemaining. For example, a countdown paused with 6300 ms left resumes showing 6 seconds.
     * After the timer is started, the start phrase is queued when voice is on.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Counts down from the remaining time, so a paused countdown resumes where it stopped
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. The counting sits on the tick interval, not on the timer itself, so
        // one fresh timer can run per start() call.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state is checked on every tick, and the timer then cancels
                // itself. This is how the pause button, the row clicks and the back actions stop
                // it without holding a timer reference.
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds left; for example 9950 ms shows 9, and
                    // 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Hundredths of the remaining time; the first run starts at 10000 / 100 = 100
                    // and falls by about one per tick.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on ticks that run, so a later start() resumes from the last
                    // displayed time.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Runs when the countdown reaches zero. It plays the whistle and speaks the first
                // exercise's title, each only if its setting is on, and then empties the bar.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String DeLix = getResources().getString(R.string.est_03);
                    ttsManager.initQueue(DeLix);
                }
                progressBar.setProgress(0);
                // Opens M1 with no transition animation. finishAffinity then finishes this
                // activity and the activities below it in the same task, so back from M1 does not
                // return here.
                Intent walkIntent = new Intent(C9Act.this, M1.class);
                startActivity(walkIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // Queued after the timer starts, so it is also spoken when resuming after a pause.
        if(sharedPref.getBoolean("voz", true)) {
            String textstart = getResources().getString(R.string.start2);
            ttsManager.initQueue(textstart);
        }
    }

    /**
     * Replaces the default back behaviour: the countdown is cancelled and RutEst is opened instead
     * of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this , RutEst.class));
    }

    /**
     * Pairs with onStop. A click is simulated on the play button so the countdown resumes through
     * start(), which also speaks the start phrase again. The flag is cleared first so the resume
     * happens only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops a running countdown when the screen is no longer visible. It records that it did so,
     * so that onStart can restart it; a countdown that was already paused or cancelled is left as
     * is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Builds the request with the test device id and loads the banner. The listener's callbacks
     * are empty, so loading succeeds or fails without any effect here.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Fires after onStart, so a countdown resumed there is already running when the banner
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before onStop; the countdown itself is only handled in onStop.
     */
    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The countdown is not cancelled here; onStop has already stopped it unless it was paused or
     * cancelled before.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its listeners can call the activity's startActivity and the preference
     * helpers directly.
     */
    public class DialogMenu {
        /**
         * Builds a cancelable dialog with no title and a transparent window background, so the
         * dialog_menu layout draws its own frame. It wires the close, upgrade and other-apps
         * buttons and shows the dialog at the end.
         */
        DialogMenu(Context context){
            Dialog Dialog = new Dialog(context);
            Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Dialog.setCancelable(true);
            Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Dialog.setContentView(R.layout.dialog_menu);
            ImageView btnBack = (ImageView) Dialog.findViewById(R.id.buttonCerrar);
            Button btnPro = (Button) Dialog.findViewById(R.id.buttonPro);
            Button btnOtherApps = (Button) Dialog.findViewById(R.id.buttonOtherApps);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog.dismiss();
                }
            });

            // Uses the same rule as the banner: only the monthly flag decides whether the upgrade
            // button is hidden. The nested checks can only set GONE again.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){

                btnPro.setVisibility(View.GONE);
                // already subscribed
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                    btnPro.setVisibility(View.GONE);
                    // already subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

                        btnPro.setVisibility(View.GONE);
                    }
                }
            }
            // The listener is attached even when the button is hidden; a GONE view cannot be
            // clicked.
            btnPro.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            btnOtherApps.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ACTION_VIEW with a web address lets the system choose which app opens the
                    // store developer page.
                    Intent otherApps3= new Intent(Intent.ACTION_VIEW);
                    otherApps3.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(otherApps3);
                }
            });
            // Shown last, after every listener is set, so no button can be pressed before it has
            // its handler.
            Dialog.show();
        }
    }
}
