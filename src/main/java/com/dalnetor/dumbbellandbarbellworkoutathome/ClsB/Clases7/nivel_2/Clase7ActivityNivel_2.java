/*
 * Shows a workout session screen that lists eight exercises and then runs a 10-second countdown
 * before moving on to MainActivity1. Each exercise has a name, an animated GIF read from assets, a
 * fixed 35-second label and a click that opens DetailActCls. The countdown is driven by the shared
 * fields isPaused, isCanceled and timeRemaining: button handlers only set the flags, onTick
 * cancels the timer when it sees one, and start() rebuilds a timer from the saved remaining time.
 * onStop and onStart pause and restart a running countdown when the screen goes out of view and
 * comes back. Subscription flags stored in the MyPrfDB preference file decide whether the bottom
 * ad banner loads and whether the menu dialog offers the pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase7ActivityNivel_2 extends AppCompatActivity {

    /**
     * Bottom ad banner, found in onCreate and handed the activity's resume, pause and destroy
     * events.
     */
    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds the subscription flags, keyed by the ids in
     * SubsActivity; a separate default preference store holds the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * Set by the pause, share and exercise clicks; the next onTick sees it and cancels the timer,
     * and start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user heads to an exercise detail or the main screen, or presses back; like
     * isPaused it stops the timer on the next tick, and it also keeps onStop from arranging an
     * automatic restart.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count, starting at 10000; onTick copies each tick's value here, so a
     * later start() resumes from where the countdown stopped instead of from the full ten seconds.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences, read for the "voz" and "pito" switches; both count as on when they were
     * never set.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Mode 0 is the private mode, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String owned) {
        return getPreferenceObject().getBoolean(owned, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_superset);

        ImageView imgTitulo = (ImageView) findViewById(R.id.image);
        imgTitulo.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.TipoRutina2);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina2);

        // The n-th text, GIF, seconds label, title string and click listener all refer to the same
        // exercise, so reordering the rows means changing each group together.
        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.man_m6_2);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.man_m6_3);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m6_8);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.man_m6_5);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_8);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_6);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_5);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_10);

        // Each block reads the whole GIF asset into memory and hands the bytes to the view. An
        // IOException, such as a missing asset, is swallowed, which leaves that view without
        // animation while the rest of the screen still builds.
        GifImageView gifImageView1 = (GifImageView)findViewById(R.id.gif01);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("man_m6_2.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2 = (GifImageView)findViewById(R.id.gif02);
        InputStream inputStream2 = null;
        try {
            inputStream2 = getAssets().open("man_m6_3.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView)findViewById(R.id.gif03);
        InputStream inputStream3 = null;
        try {
            inputStream3 = getAssets().open("man_m6_8.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView)findViewById(R.id.gif04);
        InputStream inputStream4 = null;
        try {
            inputStream4 = getAssets().open("man_m6_5.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5 = (GifImageView)findViewById(R.id.gif05);
        InputStream inputStream5 = null;
        try {
            inputStream5 = getAssets().open("barra_m6_8.gif");
            byte[] bytes5 = IOUtils.toByteArray(inputStream5);
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6 = (GifImageView)findViewById(R.id.gif06);
        InputStream inputStream6 = null;
        try {
            inputStream6 = getAssets().open("barra_m6_6.gif");
            byte[] bytes6 = IOUtils.toByteArray(inputStream6);
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView7 = (GifImageView)findViewById(R.id.gif07);
        InputStream inputStream7 = null;
        try {
            inputStream7 = getAssets().open("barra_m6_5.gif");
            byte[] bytes7 = IOUtils.toByteArray(inputStream7);
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifImageView8 = (GifImageView)findViewById(R.id.gif08);
        InputStream inputStream8 = null;
        try {
            inputStream8 = getAssets().open("barra_m6_10.gif");
            byte[] bytes8 = IOUtils.toByteArray(inputStream8);
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ex) {

        }

        // Every exercise shows a fixed 35; the countdown on this screen runs from timeRemaining
        // and does not read these labels.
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

        // Titles and descriptions are resolved once here and captured by the click listeners
        // below, which can only use final locals.
        final String titu01 = getString(R.string.man_m6_2);
        final String des01 = getString(R.string.Desc_man_m6_2);
        final String titu02 = getString(R.string.man_m6_3);
        final String des02 = getString(R.string.Desc_man_m6_3);
        final String titu03 = getString(R.string.man_m6_8);
        final String des03 = getString(R.string.Desc_man_m6_8);
        final String titu04 = getString(R.string.man_m6_5);
        final String des04 = getString(R.string.Desc_man_m6_5);
        final String titu05 = getString(R.string.barra_m6_8);
        final String des05 = getString(R.string.Desc_barra_m6_8);
        final String titu06 = getString(R.string.barra_m6_6);
        final String des06 = getString(R.string.Desc_barra_m6_6);
        final String titu07 = getString(R.string.barra_m6_5);
        final String des07 = getString(R.string.Desc_barra_m6_5);
        final String titu08 = getString(R.string.barra_m6_10);
        final String des08 = getString(R.string.Desc_barra_m6_10);

        // Each exercise row sets both flags, so a running countdown stops at its next tick and
        // onStop does not schedule a restart; on return the user must press start again. The
        // extras carry the title, the description, the GIF asset name and a video id, and the
        // asset name matches the one loaded into that row's view above.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m6_2.gif");
                intent.putExtra("video", "upB97ldQdbM");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m6_3.gif");
                intent.putExtra("video", "OARzmxR_B08");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m6_8.gif");
                intent.putExtra("video", "YarHC7Evw_U");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m6_5.gif");
                intent.putExtra("video", "oDUJ_NeYJXw");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m6_8.gif");
                intent.putExtra("video", "w8tq3-9aLWc");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m6_6.gif");
                intent.putExtra("video", "k17nuDRp2l0");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "barra_m6_5.gif");
                intent.putExtra("video", "m0ehlaZL1TM");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m6_10.gif");
                intent.putExtra("video", "2UcTzFrPGJ0");
                startActivity(intent);
            }
        });

        // When the monthly flag is stored true, the banner is hidden and no ad request is made,
        // and the nested biyearly and yearly checks only hide it as well. Without the monthly
        // flag, setUpBottomBanner requests an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean isSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isSubscribeMonthly) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isSubscribeYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribeYearly){
                mBottomBanner.setVisibility(View.GONE);

                boolean isSubscribeMyFitness = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribeMyFitness){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn reverses the direction in which it draws its fill as the
        // countdown lowers the progress value.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Created once per screen and reused by start, the pause button and onFinish for the
        // spoken cues.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the timer cancel itself on its next tick instead of
                // running on to onFinish, which would open MainActivity1.
                isCanceled = true;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                finish();
                startActivity(intent);
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops at the next tick and onStop sees a
                // paused timer and does not arrange a restart.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://" + "play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // kept.
                DialogMenu cdd = new DialogMenu(Clase7ActivityNivel_2.this);
            }
        });

        ImageView buttonEdit = (ImageView) findViewById(R.id.buttonEditar);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here, so a running countdown keeps ticking; if this screen then
                // stops, onStop pauses the countdown and onStart restarts it on return.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // start() both begins the countdown and resumes it from timeRemaining after a pause;
        // onStart also reaches it through performClick on this view.
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken pause cue plays only when the voice setting is on; the timer itself
                // stops when the next onTick sees isPaused.
                if(sharedPref.getBoolean("voz", true)) {
                    String getVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getVoz);
                }

                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clearing both flags first matters, because onTick checks them and would otherwise cancel the
     * new timer at once. Any earlier timer is cancelled, so two timers never tick together when
     * start is pressed twice.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts down from timeRemaining with 100 as the interval argument. Example: after a pause
        // at 6400 ms, the new timer starts from 6400 and the display resumes at 6.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is done from inside the tick, once a flag is set.
                if (isPaused || isCanceled) {
                    // Cancelling here leaves timeRemaining untouched, so it still holds the value
                    // from the previous tick for the next start().
                    cancel();
                } else {
                    // Integer division truncates to whole seconds: 9950 ms shows 9, and the last
                    // 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress step per 100 ms: 10000 ms gives 100, and 4350 ms gives 43.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // On completion the whistle and voice cues follow their settings; the spoken text
                // is the man_m6_2 string, the same one used as the first row's title.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String getVoz = getResources().getString(R.string.man_m6_2);
                    ttsManager.initQueue(getVoz);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it that share its
                // affinity, so backing out of MainActivity1 does not return to this countdown.
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent intent = new Intent(Clase7ActivityNivel_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        // The start cue is spoken after the timer starts, on every start, including a resume after
        // a pause.
        if(sharedPref.getBoolean("voz", true)) {
            String getVoz = getResources().getString(R.string.start2);
            ttsManager.initQueue(getVoz);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset before the click so the restart happens once; performClick runs the
        // same listener as a user tap, which calls start() with the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted; a countdown the user already
        // paused or cancelled stays stopped when the screen returns. Setting isPaused alone would
        // stop the timer at its next tick, while cancel stops it now.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the countdown cancelled before leaving, so it stops at its next tick rather than
        // finishing and opening MainActivity1; back leads to MainActivity instead of the previous
        // screen.
        isCanceled = true;
        finish();
        Intent intent3 = new Intent(Clase7ActivityNivel_2.this, MainActivity.class);
        startActivity(intent3);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks skip the banner call when the layout provides no banner view; the same
        // guard repeats in onPause and onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * An inner class, so its listeners can read this activity's preferences and start activities
     * from it. All the work happens in the constructor, which builds, wires and shows the dialog.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialogMenu = new Dialog(context);
            // The title feature has to be requested before setContentView, and the transparent
            // window background lets the layout's own shape show at its edges.
            dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog, besides the close button.
            dialogMenu.setCancelable(true);
            dialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogMenu.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialogMenu.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialogMenu.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialogMenu.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });

            boolean isSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

            // The pro button is hidden when the monthly flag is stored true and shown otherwise.
            if (isSubscribeMonthly) {
                buttonPro.setVisibility(View.GONE);
            } else {
                boolean isSubscribeYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                if(!isSubscribeYearly){
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the subscription screen without dismissing the dialog first.
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the store page link to whatever app handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(browserIntent);
                }
            });

            dialogMenu.show();
        }
    }

}
