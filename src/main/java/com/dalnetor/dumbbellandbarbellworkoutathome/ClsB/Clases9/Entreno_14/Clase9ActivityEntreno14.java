/*
 * Shows one workout day of eight exercises, each with a looping GIF from assets and a tap target
 * for its detail screen, then runs a ten-second countdown that hands over to MainActivity1.
 * start() owns the timer: every tick updates the text and progress bar and saves timeRemaining,
 * and the shared flags isPaused and isCanceled let the buttons, detail taps and onStop stop it at
 * the next tick. onStop and onStart use resumeOnStart to pause a running countdown while hidden
 * and resume it on return. Subscription flags in MyPrfDB hide the banner ad and the Pro button,
 * and default preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives only in fields and is never saved to the Bundle, so a recreated activity
 * starts again from ten seconds.
 */
public class Clase9ActivityEntreno14 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView,textView2;
    /**
     * Created once in onCreate and used by the pause button, start() and onFinish to queue spoken
     * cues.
     */
    private TTSManager ttsManager = null;

    /**
     * Name of the private preferences file that holds the subscription flags read and written by
     * the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by the pause, share and detail actions; the running timer checks it on each tick and
     * cancels itself, and start() clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set by the close and back actions and by the detail taps; like isPaused it stops the timer
     * at its next tick, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown; starts at 10000 and is overwritten on every live tick,
     * so a later start() continues from the last tick instead of from ten seconds.
     */
    private long timeRemaining = 10000;//inicio cuenta atrás
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that was really running, and consumed by
     * onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a user with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Registered on each ad request as a test device, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default app preferences; the voz key gates every spoken cue and pito gates the whistle, and
     * both count as on when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity and losing the countdown
        // fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia19);
        ((TextView) findViewById(R.id.desc)).setText(R.string.musculo_24);
        ((TextView) findViewById(R.id.musculo_1)).setText(R.string.musculo_2);
        ((TextView) findViewById(R.id.musculo_2)).setText(R.string.musculo_1);

        ((TextView) findViewById(R.id.text01)).setText(R.string.man_m2_1);
        ((TextView) findViewById(R.id.text02)).setText(R.string.man_m2_2);
        ((TextView) findViewById(R.id.text03)).setText(R.string.barra_m2_10);
        ((TextView) findViewById(R.id.text04)).setText(R.string.barra_m2_17);
        ((TextView) findViewById(R.id.text05)).setText(R.string.man_m1_3);
        ((TextView) findViewById(R.id.text06)).setText(R.string.man_m1_7);
        ((TextView) findViewById(R.id.text07)).setText(R.string.barra_m1_4);
        ((TextView) findViewById(R.id.text08)).setText(R.string.barra_m1_11);

        // Each GIF is read whole into memory and handed to its view as bytes; if an asset cannot
        // be opened or read, that view stays without animation and setup carries on with the next
        // one.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m2_2.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m2_10.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m2_17.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m1_3.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m1_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m1_4.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m1_11.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {}

        ((TextView) findViewById(R.id.secs01)).setText("35");
        ((TextView) findViewById(R.id.secs02)).setText("35");
        ((TextView) findViewById(R.id.secs03)).setText("35");
        ((TextView) findViewById(R.id.secs04)).setText("35");
        ((TextView) findViewById(R.id.secs05)).setText("35");
        ((TextView) findViewById(R.id.secs06)).setText("35");
        ((TextView) findViewById(R.id.secs07)).setText("35");
        ((TextView) findViewById(R.id.secs08)).setText("35");

        // Each row opens DetailActCls with its exercise's title, description, GIF asset name and a
        // video string, in the same order as the text and GIF views above.
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Resolved once here as finals so the anonymous click listeners can capture them.
        final String titu01 = Clase9ActivityEntreno14.this.getString(R.string.man_m2_1);
        final String des01 = Clase9ActivityEntreno14.this.getString(R.string.Desc_man_m2_1);
        final String titu02 = Clase9ActivityEntreno14.this.getString(R.string.man_m2_2);
        final String des02 = Clase9ActivityEntreno14.this.getString(R.string.Desc_man_m2_2);
        final String titu03 = Clase9ActivityEntreno14.this.getString(R.string.barra_m2_10);
        final String des03 = Clase9ActivityEntreno14.this.getString(R.string.Desc_barra_m2_10);
        final String titu04 = Clase9ActivityEntreno14.this.getString(R.string.barra_m2_17);
        final String des04 = Clase9ActivityEntreno14.this.getString(R.string.Desc_barra_m2_17);
        final String titu05 = Clase9ActivityEntreno14.this.getString(R.string.man_m1_3);
        final String des05 = Clase9ActivityEntreno14.this.getString(R.string.Desc_man_m1_3);
        final String titu06 = Clase9ActivityEntreno14.this.getString(R.string.man_m1_7);
        final String des06 = Clase9ActivityEntreno14.this.getString(R.string.Desc_man_m1_7);
        final String titu07 = Clase9ActivityEntreno14.this.getString(R.string.barra_m1_4);
        final String des07 = Clase9ActivityEntreno14.this.getString(R.string.Desc_barra_m1_4);
        final String titu08 = Clase9ActivityEntreno14.this.getString(R.string.barra_m1_11);
        final String des08 = Clase9ActivityEntreno14.this.getString(R.string.Desc_barra_m1_11);

        // Setting both flags stops a running countdown at its next tick, and because isCanceled is
        // set onStop will not schedule a resume, so the user must tap continuar again after coming
        // back.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m2_1.gif");
                intent.putExtra("video", "EsdA3JnQwq8");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m2_2.gif");
                intent.putExtra("video", "Vy5iwRwEq6g");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "barra_m2_10.gif");
                intent.putExtra("video", "E_YTRdNN9Z8");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m2_17.gif");
                intent.putExtra("video", "bH4BnTbBrf0");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m1_3.gif");
                intent.putExtra("video", "rYuHLRqaFtk");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "man_m1_7.gif");
                intent.putExtra("video", "tS0dRJl1nf0");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "barra_m1_4.gif");
                intent.putExtra("video", "8MSIKTs9b24");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m1_11.gif");
                intent.putExtra("video", "QUvr8_RHHno");
                Clase9ActivityEntreno14.this.startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden and no ad is requested; when it is
        // false or unset, setUpBottomBanner loads an ad whatever the biyearly and yearly flags
        // hold.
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

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls toward
        // zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start prompt stays until the first live tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with this activity before any button, or start(), can queue speech.
        ttsManager.init(this);

        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a running countdown at its next tick, then leaves for the class list
                // instead of the previous screen.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_9Activity.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses: the countdown stops at its next tick, and since isPaused is already
                // set, onStop will not auto-resume it after the share sheet closes.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the new object
                // is not kept.
                new Clase9ActivityEntreno14.DialogMenu(Clase9ActivityEntreno14.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not touch the flags; if this screen stops, onStop pauses a running
                // countdown and onStart resumes it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the countdown, or resumes it from timeRemaining; onStart also clicks this
                // view to resume after a stop.
                start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken only when voz is on; the timer itself stops at its next
                // tick, keeping timeRemaining from the last completed tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent, which this class does not override.
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and builds a fresh timer for whatever time remains, cancelling the
     * previous one first so two timers never tick together. Example: after a pause at
     * timeRemaining 6400, a restart counts 6400 ms down, which shows 6 and a progress of 64.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        final long totalTime = timeRemaining;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, and 100 is also the progress divisor, so the full 10000 ms maps to
        // progress 100 and each tick lowers it by about one.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick is how every pause or cancel takes effect, so
                    // stopping happens on the next tick rather than at the tap.
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows 9 and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//tiempo que queda
                    textView2.setText("");

                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);//progreso de la barra
                    // Saved only on live ticks, so after a pause it holds the value last shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays unless pito is stored as false.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the first exercise as the workout screen opens.
                    String text = getResources().getString(R.string.man_m2_1);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Clase9ActivityEntreno14.this, MainActivity1.class);
                startActivity(intent);
                // Zero animations make the switch to the workout screen instant.
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from MainActivity1 does not land on this countdown.
                finishAffinity();
            }
        }.start();

        // Spoken after the timer is created, on every start and every resume, when voz is on.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes by clicking continuar, which runs start() from the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is stopped and marked for resume; one already paused or
        // cancelled by the user stays stopped after onStart.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the close button: stop the countdown, then return to ClaseB_9Activity
        // rather than the previous screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_9Activity.class));
    }

    private void setUpBottomBanner() {
        // Built with the test device registered, then loaded into the banner; the listener
        // callbacks below are empty, so load results change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}

            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the ad view in step with the screen's lifecycle; the null check guards against a
        // layout without the banner view.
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
     * Built and shown entirely in its constructor; as an inner class it reads the outer activity's
     * preferences and starts activities through it.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the dialog layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The Pro button is hidden when the monthly flag is true and stays visible otherwise,
            // leading to SubsActivity.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity here is the outer activity's; the application context only
                    // names the target component.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW on the store page lets the system choose the Play Store app or a
                    // browser to open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                }
            });

            // Shown last, after every listener and visibility has been set.
            dialog.show();
        }
    }
}
