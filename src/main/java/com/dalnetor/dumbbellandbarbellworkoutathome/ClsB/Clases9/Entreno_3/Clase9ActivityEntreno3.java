/*
 * Builds a screen that lists eight exercises, each with a title, a looping GIF read from assets
 * and a fixed "35" label, and runs a ten-second countdown that opens MainActivity1 when it ends.
 * onCreate fills the views and wires every button, and start() creates the timer. The pause, close
 * and exercise buttons never touch the timer directly: they set the shared isPaused and isCanceled
 * flags, and the timer's onTick reads those flags and cancels itself. onStop and onStart use
 * resumeOnStart to suspend a running countdown and start it again later. Subscription flags in a
 * private preference file decide whether the ad banner loads and whether the menu dialog offers
 * the subscribe button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads two preference stores: the PREF_FILE store holds the subscription flags, and the default
 * shared preferences hold the "voz" (speech) and "pito" (whistle) switches used during the
 * countdown.
 */
public class Clase9ActivityEntreno3 extends AppCompatActivity {

    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Created in onCreate and used by the pause button, start() and onFinish to queue spoken text.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share and exercise buttons and by onStop, and cleared only in start(); the
     * running timer checks it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back press and exercise taps; like isPaused, it makes the next tick
     * cancel the timer, and it also stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds, starting at 10000. Each active tick overwrites it with the
     * time left, so after a pause start() continues from the last tick instead of from ten
     * seconds.
     */
    private long timeRemaining = 10000;
    /**
     * Holds at most one live timer, because start() cancels the previous one before it creates
     * another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read and cleared by onStart,
     * which starts the countdown again.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Opens the PREF_FILE store with mode 0 (private). The subscription getter below uses it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on the same PREF_FILE store that getPreferenceObject reads.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns the stored subscription flag for key, or false when the key has never been written,
     * so a device with no saved flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes the value synchronously, so a read that follows right after sees it.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Name of the preference file that holds the subscription flags. Both preference helpers and
     * the subscription checks depend on it.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so the activity is not recreated by rotation while the
        // countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        TextView
                titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.musculo_12);

        TextView textMusculo_1 = (TextView) findViewById(R.id.musculo_1);
        textMusculo_1.setText(R.string.musculo_3);

        TextView textMusculo_2 = (TextView) findViewById(R.id.musculo_2);
        textMusculo_2.setText(R.string.musculo_4);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);

        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_15);

        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m3_5);

        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_9);

        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.man_m3_21);

        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.man_m3_11);

        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_8);

        // Each GIF block reads the whole asset into memory, hands the bytes to the view and starts
        // the animation. An IOException is caught and ignored, so a missing asset leaves that view
        // empty and the rest of onCreate still runs.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        InputStream gifInputStream1 = null;
        try {
            gifInputStream1 = getAssets().open("man_m3_1.gif");
            gif01.setBytes(IOUtils.toByteArray(gifInputStream1));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        InputStream gifInputStream2 = null;
        try {
            gifInputStream2 = getAssets().open("barra_m3_15.gif");
            gif02.setBytes(IOUtils.toByteArray(gifInputStream2));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        InputStream gifInputStream3 = null;
        try {
            gifInputStream3 = getAssets().open("man_m3_5.gif");
            gif03.setBytes(IOUtils.toByteArray(gifInputStream3));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        InputStream gifInputStream4 = null;
        try {
            gifInputStream4 = getAssets().open("barra_m3_9.gif");
            gif04.setBytes(IOUtils.toByteArray(gifInputStream4));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        InputStream gifInputStream5 = null;
        try {
            gifInputStream5 = getAssets().open("man_m3_21.gif");
            gif05.setBytes(IOUtils.toByteArray(gifInputStream5));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        InputStream gifInputStream6 = null;
        try {
            gifInputStream6 = getAssets().open("barra_m3_17.gif");
            gif06.setBytes(IOUtils.toByteArray(gifInputStream6));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        InputStream gifInputStream7 = null;
        try {
            gifInputStream7 = getAssets().open("man_m3_11.gif");
            gif07.setBytes(IOUtils.toByteArray(gifInputStream7));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        InputStream gifInputStream8 = null;
        try {
            gifInputStream8 = getAssets().open("barra_m3_8.gif");
            gif08.setBytes(IOUtils.toByteArray(gifInputStream8));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every exercise row gets the same fixed label "35"; no value here is computed.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // Each title and description pair is read once here. The click listeners below capture
        // these effectively final locals and pass them to DetailActCls.
        String
                titu01 = getString(R.string.man_m3_1),
                des01 = getString(R.string.Desc_man_m3_1);

        String
                titu02 = getString(R.string.barra_m3_15),
                des02 = getString(R.string.Desc_barra_m3_15);

        String
                titu03 = getString(R.string.man_m3_5),
                des03 = getString(R.string.Desc_man_m3_5);

        String
                titu04 = getString(R.string.barra_m3_9),
                des04 = getString(R.string.Desc_barra_m3_9);

        String
                titu05 = getString(R.string.man_m3_21),
                des05 = getString(R.string.Desc_man_m3_21);

        String
                titu06 = getString(R.string.barra_m3_17),
                des06 = getString(R.string.Desc_barra_m3_17);

        String
                titu07 = getString(R.string.man_m3_11),
                des07 = getString(R.string.Desc_man_m3_11);

        String
                titu08 = getString(R.string.barra_m3_8),
                des08 = getString(R.string.Desc_barra_m3_8);

        // Opening the detail screen sets both flags, so a running countdown cancels on its next
        // tick. Because isCanceled is set, onStop does not mark the countdown for automatic
        // resume, and the user has to press play again after coming back.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The GIF file name matches the asset loaded into gif01 above. The "video" extra
                // is a fixed identifier string that DetailActCls receives.
                intent.putExtra("gif", "man_m3_1.gif");
                intent.putExtra("video", "HApp2x3oACg");
                startActivity(intent);

            }
        });

        // Same pattern as the first row: both flags are set and the second exercise's title,
        // description, GIF asset and video identifier are passed on.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m3_15.gif");
                intent.putExtra("video", "2kt9o2PNYZ0");
                startActivity(intent);

            }
        });

        // Third row; the extras match gif03 and text03.
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m3_5.gif");
                intent.putExtra("video", "i4hJLPsjNgU");
                startActivity(intent);

            }
        });

        // Fourth row; the extras match gif04 and text04.
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m3_9.gif");
                intent.putExtra("video", "zQdnfZpEVho");
                startActivity(intent);

            }
        });

        // Fifth row; the extras match gif05 and text05.
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m3_21.gif");
                intent.putExtra("video", "v7aAWNSzuS8");
                startActivity(intent);

            }
        });

        // Sixth row; the extras match gif06 and text06.
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m3_17.gif");
                intent.putExtra("video", "Ty7tQLXEha4");
                startActivity(intent);

            }
        });

        // Seventh row; the extras match gif07 and text07.
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m3_11.gif");
                intent.putExtra("video", "HzSHOATeY6s");
                startActivity(intent);

            }
        });

        // Eighth row; the extras match gif08 and text08.
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m3_8.gif");
                intent.putExtra("video", "s9szaaMkMdY");
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and the
        // inner checks can only hide it again. When it is false, ads are loaded whatever the
        // biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the drawing, so the fill shrinks toward the
        // opposite end as progress falls during the countdown.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        textView2 = (TextView) findViewById(R.id.timer2);
        // The start prompt stays visible until the first timer tick clears textView2.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The speech helper must exist before any button can call initQueue, so it is set up here,
        // before the pause and play listeners are attached.
        ttsManager.init(this);

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Setting isCanceled lets the next tick cancel the timer, and finishing first means this
        // screen is not left behind the ClaseB_9Activity screen it starts.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isCanceled = true;

                finish();
                Intent intent = new Intent(getApplicationContext(), ClaseB_9Activity.class);
                startActivity(intent);

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sets only isPaused, so a running countdown stops on its next tick. Because isCanceled
        // stays false, onStop will not mark it for resume, and the countdown stays paused after
        // the chooser closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing DialogMenu builds and shows the dialog, so no reference to it is
                // kept.
                DialogMenu dialogMenu = new DialogMenu(Clase9ActivityEntreno3.this);

            }
        });

        ImageView editar = (ImageView) findViewById(R.id.buttonEditar);
        // Unlike the other buttons, this one sets no flags. If the countdown is running when
        // UserSettingsActivity covers the screen, onStop suspends it and onStart restarts it on
        // return.
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Clase9ActivityEntreno3.this.getApplication(), UserSettingsActivity.class);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" and "pito" switches. Both are read with a default of
        // true, so speech and whistle are on until a value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the pause phrase only when "voz" is on. The timer itself stops on its
                // next tick, up to 100 ms later, once isPaused is set.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String txtPausa = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(txtPausa);
                }
                isPaused = true;
            }
        });

        Intent intent = getIntent();
        // Passes the launch intent to onNewIntent, which this class does not override.
        onNewIntent(intent);
    }

    /**
     * Clears both flags first. Otherwise the new timer's first tick would see a flag left over
     * from a pause or a cancel and cancel at once.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Starts from timeRemaining with 100 ms ticks. For example, at a fresh start 10000 ms
        // shows "10" and progress 100, and at 4350 ms the label shows 4350/1000 = "4" and progress
        // is 4350/100 = 43.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The flag check is how the other buttons stop the countdown: when either flag is
                // set, this tick cancels the timer and leaves timeRemaining at the value stored by
                // the last active tick.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Storing the remaining time is what lets a later start() resume from this
                    // point.
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                // Plays the whistle unless "pito" has been stored as false, then speaks the
                // man_m3_1 string, which is the same string shown for the first listed exercise.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String first = resources.getString(R.string.man_m3_1);
                    ttsManager.initQueue(first);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity1 is left as the screen that continues the session. The zero
                // transition makes the switch happen without animation.
                Intent intent = new Intent(Clase9ActivityEntreno3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // Queued after the timer is created, so the spoken start phrase lines up with the first
        // ticks.
        if (sharedPref.getBoolean("voz", true)) {
            Resources resources = getResources();
            String first = resources.getString(R.string.start2);
            ttsManager.initQueue(first);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a countdown that onStop interrupted. performClick goes through the play
        // listener, which calls start() and clears the flags that onStop set.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended. One the user paused or cancelled
        // keeps its state and is not resumed by onStart.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Same exit as the close button: isCanceled makes the next tick cancel the timer, the
        // activity finishes, and ClaseB_9Activity opens.
        isCanceled = true;

        finish();
        Intent intent = new Intent(this, ClaseB_9Activity.class);
        startActivity(intent);

    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device and starts loading the banner. The
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Forwards the activity's resume, pause and destroy to the banner. The null checks cover a
     * missing banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its listeners can call the activity's preference getter and startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the cuadro_dialogo_menu
            // layout shows. setCancelable(true) lets back or an outside tap close it, as well as
            // the close icon.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button suscribir = (Button) dialog.findViewById(R.id.buttonPro);
            Button otherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The subscribe button is hidden only when the monthly flag is true. In the other
            // branch the biyearly and yearly values are read but do not change what is shown.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                suscribir.setVisibility(View.GONE);
            }

            // Opens SubsActivity from the application context without closing the dialog.
            suscribir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });

            otherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a fixed store page through ACTION_VIEW, which any app that handles the
                    // link can receive.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
}
