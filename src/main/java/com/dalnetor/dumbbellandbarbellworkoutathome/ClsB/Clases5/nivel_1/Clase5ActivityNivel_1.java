/*
 * Runs the pre-workout screen for level 1 of this routine: onCreate fills in four exercises with
 * names, looping asset gifs and a fixed 35-second label, then wires buttons for close, share,
 * menu, settings, continue and pause. A single countdown, seeded from timeRemaining, updates the
 * timer text and progress bar on each tick. When it ends it plays the enabled cues, opens the
 * first workout screen and closes this activity with finishAffinity. The flags isPaused and
 * isCanceled are shared by the tick callback, the buttons and the lifecycle methods: any path that
 * sets one makes the next tick cancel the timer. onStop and onStart together pause a running
 * countdown while the screen is hidden and resume it when the screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5ActivityNivel_1 extends AppCompatActivity {
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Name of the private preference file that holds the subscription flags, read and written
     * through the helpers below; it is separate from the default preferences used for the voice
     * and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * isPaused marks a pause by the user or the lifecycle, and isCanceled marks leaving the
     * screen; onTick cancels the countdown when either is true, and start() clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown; it starts at 10000, is overwritten on every live tick
     * and seeds each new timer, so a resume continues from the last ticked value instead of from
     * ten seconds.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Returns the stored flag for a subscription key, or false when the key was never written, so
     * an unknown subscription counts as not owned.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return  getPreferenceObject().getBoolean(str, false);
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is
        // reached whichever component calls.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and lose the
        // timer fields.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.TipoRutina1);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina1);

        //EJERCICIOS
        TextView text01 = findViewById(R.id.text01);
        TextView text02 = findViewById(R.id.text02);
        TextView text03 = findViewById(R.id.text03);
        TextView text04 = findViewById(R.id.text04);
        text01.setText(R.string.man_m8_1);
        text02.setText(R.string.man_m8_9);
        text03.setText(R.string.barra_m8_1);
        text04.setText(R.string.barra_m8_15);

        GifImageView gif01 = findViewById(R.id.gif01);
        // Each gif is read whole from assets into a byte array before it is handed to the view; an
        // IOException is caught and ignored, which leaves that view empty while onCreate
        // continues.
        try {
            byte[] b_gif01 =  IOUtils.toByteArray(getAssets().open("man_m8_1.gif"));
            gif01.setBytes(b_gif01);
            gif01.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] b_gif02 =  IOUtils.toByteArray(getAssets().open("man_m8_9.gif"));
            gif02.setBytes(b_gif02);
            gif02.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] b_gif03 =  IOUtils.toByteArray(getAssets().open("barra_m8_1.gif"));
            gif03.setBytes(b_gif03);
            gif03.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] b_gif04 =  IOUtils.toByteArray(getAssets().open("barra_m8_15.gif"));
            gif04.setBytes(b_gif04);
            gif04.startAnimation();
        } catch (IOException e) {

        }

        // The same 35-second label is shown for all four exercises; it is display text only and is
        // not tied to timeRemaining.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);



        // Names and descriptions are resolved once here and captured as finals by the row
        // listeners below.
        final String titu01 = getString(R.string.man_m8_1);
        final String des01 = getString(R.string.Desc_man_m8_1);
        final String titu02 = getString(R.string.man_m8_9);
        final String des02 = getString(R.string.Desc_man_m8_9);
        final String titu03 = getString(R.string.barra_m8_1);
        final String des03 = getString(R.string.Desc_barra_m8_1);
        final String titu04 = getString(R.string.barra_m8_15);
        final String des04 = getString(R.string.Desc_barra_m8_15);

        // Opening an exercise's detail screen sets both flags, so the countdown cancels on its
        // next tick and onStop does not arm an automatic resume; on return the user restarts it
        // with continue. The gif extra repeats the asset name loaded into this row.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5ActivityNivel_1.this, DetailActCls.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "man_m8_1.gif");
                i.putExtra("video", "pepNEunDZx4");
                startActivity(i);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5ActivityNivel_1.this, DetailActCls.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "man_m8_9.gif");
                i.putExtra("video", "UdscXvRghac");
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5ActivityNivel_1.this, DetailActCls.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "barra_m8_1.gif");
                i.putExtra("video", "EM6dZSEsgFk");
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5ActivityNivel_1.this, DetailActCls.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "barra_m8_15.gif");
                i.putExtra("video", "rQ8Frwc9Yb8");
                startActivity(i);
            }
        });

        // Only the monthly flag decides the banner: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state again; when it is false an ad
        // is requested and loaded.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //MONTHLY EXIST
            mBottomBanner.setVisibility(View.GONE);
            //checking biyearly subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //biYearlly EXIST
                mBottomBanner.setVisibility(View.GONE);
                //checking Yearly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //hide advertisement
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored as its progress falls during the
        // countdown, from 100 at the initial 10000 ms down to 0 at the end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);

        // The main timer text is not set until the first tick; this label shows the start prompt
        // until then, and the first live tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised here, before any button or timer callback can queue speech through it.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops a running countdown on its next tick and keeps onStop
                // from scheduling a resume; the activity then finishes and opens the main screen
                // in its place.
                isCanceled = true;
                finish();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops on its next tick and onStop finds
                // it already paused and does not resume it; continue restarts from timeRemaining.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogMenu builds and shows the dialog; the reference is not used
                // afterwards.
                DialogMenu dialog = new DialogMenu(Clase5ActivityNivel_1.this);
            }
        });


        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(i);
            }
        });

        // Default preferences hold the voice flag voz and the whistle flag pito; each is read with
        // a default of true, so both cues stay on until a false value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts from timeRemaining, and start() cancels any previous timer
                // first, so repeated taps never leave two countdowns running.
                start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag, and the timer is cancelled by its own next onTick.
                // timeRemaining keeps the last ticked value: a pause with 6400 ms left shows 6 and
                // later resumes from about 6400 ms.
                if(sharedPref.getBoolean("voz",true)) {
                    String a = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(a);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and replaces any existing timer with a new one counting down from
     * timeRemaining. The start2 announcement is queued only after the timer is already running,
     * and only if voice is enabled.
     */
    private void start(){
        isPaused = false;
        isCanceled = false;

        // Cancelling the old instance first keeps at most one live countdown whose callbacks touch
        // the views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is only noticed here, so the countdown can run for up to one
                // tick after the flag is set, and timeRemaining keeps the value from the previous
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: with 7999 ms left the text shows 7 and progress
                    // becomes 79; at the initial 10000 ms they would be 10 and 100.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saving the remaining time on every live tick is what lets start() resume
                    // where a pause left off.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both cues use the same default-true settings as elsewhere. The bar is then
                // emptied and the first workout activity starts with no transition animation.
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back does not return here.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String a = getResources().getString(R.string.man_m8_1);
                    ttsManager.initQueue(a);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Clase5ActivityNivel_1.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        if(sharedPref.getBoolean("voz",true)) {
            String a = getResources().getString(R.string.start2);
            ttsManager.initQueue(a);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The resume goes through a performed click on the continue view, so it takes the same
        // path as a user tap, including the start announcement; the flag is cleared first so a
        // later onStart does not restart it again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused or cancelled by a button stays stopped when the screen comes back.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Works like the close button: the flag cancels the countdown on its next tick, this
        // activity finishes and the main screen is started.
        isCanceled = true;
        finish();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device matching DEVICE_ID as test requests; both
        // listener callbacks are empty, so load results trigger nothing further here.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the mAdView with the ad request...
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls are forwarded in onResume, onPause and onDestroy; the null check
        // covers a banner view that was not found.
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
     * A non-static inner class, so it can read the activity's subscription flags and start
     * activities through it; as with the other dialogs, all of its work happens in the
     * constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // As with the banner, only the monthly flag matters: when it is true the upgrade
            // button is hidden, and otherwise it stays visible and opens the subscription screen.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                buttonPro.setVisibility(View.GONE);
                //checking biyearly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    buttonPro.setVisibility(View.GONE);
                    //checking Yearly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store listing in whichever app handles this
                    // ACTION_VIEW URL.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }
}
