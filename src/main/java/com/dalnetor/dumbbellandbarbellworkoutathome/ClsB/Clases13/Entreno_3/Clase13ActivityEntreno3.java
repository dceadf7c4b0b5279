/*
 * Shows one day's workout screen with nine exercises, each with an asset GIF, a label and a
 * tappable row, and runs a countdown that leads into the workout. onCreate fills the views, wires
 * every button and creates the TTS helper. The continue button calls start(), which builds a
 * countdown timer from timeRemaining; the timer's onFinish opens MainActivity1 and closes the
 * task's activities. Pausing, opening an exercise, leaving the screen or stopping the activity all
 * go through the shared isPaused and isCanceled flags, which the timer checks on every tick.
 * Subscription booleans in a private preference file decide whether the ad banner loads and
 * whether the upgrade button shows, while the voice and whistle toggles come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase13ActivityEntreno3 extends AppCompatActivity{
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences used for the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the same file on every call. Writes made through the returned editor are kept only
     * once commit or apply is called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref;
    }
    /**
     * Returns false when the key has never been stored, so an item with no saved value counts as
     * not subscribed and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref=getPreferenceObject();
        return pref.getBoolean(itemName,false);
    }
    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(itemName,value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause, share and exercise-row buttons and by onStop. onTick reads it to stop the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown should not resume. It is set by close, back and the exercise rows,
     * and cleared only by start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000. onTick updates it so the next start()
     * continues from where the last timer stopped.
     */
    private long timeRemaining = 10000;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart restarts it once the
     * activity is visible again.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_giantset);

        ImageView image01 = findViewById(R.id.image);
        image01.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_12);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m3_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m3_7);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m3_22);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_5);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_11);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_8);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m3_16);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.man_m3_21);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.man_m3_5);

        final GifImageView gif01 = findViewById(R.id.gif01);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
            // can't be read, the IOException is swallowed and that view is left without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_7.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) { }
        
        final GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_22.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_5.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_11.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_8.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_16.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) { }

        final GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_21.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) { }
        
        final GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_5.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) { }

        //TIME
        TextView secs01 = findViewById(R.id.secs01);
        // All nine labels get the same literal text "35". The text is not linked to timeRemaining
        // or to the countdown.
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);

        // Strings are resolved once here so the click listeners below can capture them as final
        // locals.
        final String titu01 = getString(R.string.man_m3_1);
        final String des01 = getString(R.string.Desc_man_m3_1);
        final String titu02 = getString(R.string.man_m3_7);
        final String des02 = getString(R.string.Desc_man_m3_7);
        final String titu03 = getString(R.string.man_m3_22);
        final String des03 = getString(R.string.Desc_man_m3_22);
        final String titu04 = getString(R.string.barra_m3_5);
        final String des04 = getString(R.string.Desc_barra_m3_5);
        final String titu05 = getString(R.string.barra_m3_11);
        final String des05 = getString(R.string.Desc_barra_m3_11);
        final String titu06 = getString(R.string.barra_m3_8);
        final String des06 = getString(R.string.Desc_barra_m3_8);
        final String titu07 = getString(R.string.man_m3_16);
        final String des07 = getString(R.string.Desc_man_m3_16);
        final String titu08 = getString(R.string.man_m3_21);
        final String des08 = getString(R.string.Desc_man_m3_21);
        final String titu09 = getString(R.string.man_m3_5);
        final String des09 = getString(R.string.Desc_man_m3_5);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the next onTick cancel the countdown and keeps onStop
                // from scheduling a resume. After returning from the detail screen, the timer
                // therefore stays stopped until continue is tapped again.
                isPaused = true;
                isCanceled = true;
                // Each row sends the same four extras: the exercise title and description strings,
                // the asset name of the GIF shown in that row, and a video identifier string.
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu01);
                intent1.putExtra("desc", des01);
                intent1.putExtra("gif","man_m3_1.gif");
                intent1.putExtra("video","HApp2x3oACg");
                startActivity(intent1);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu02);
                intent1.putExtra("desc", des02);
                intent1.putExtra("gif","man_m3_7.gif");
                intent1.putExtra("video","W3dWc1p_JFs");
                startActivity(intent1);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu03);
                intent1.putExtra("desc", des03);
                intent1.putExtra("gif","man_m3_22.gif");
                intent1.putExtra("video","N2RsY3175lM");
                startActivity(intent1);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu04);
                intent1.putExtra("desc", des04);
                intent1.putExtra("gif","barra_m3_5.gif");
                intent1.putExtra("video","_aokq5sk1fw");
                startActivity(intent1);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu05);
                intent1.putExtra("desc", des05);
                intent1.putExtra("gif","barra_m3_11.gif");
                intent1.putExtra("video","zaeHcX6VDFU");
                startActivity(intent1);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu06);
                intent1.putExtra("desc", des06);
                intent1.putExtra("gif","barra_m3_8.gif");
                intent1.putExtra("video","s9szaaMkMdY");
                startActivity(intent1);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu07);
                intent1.putExtra("desc", des07);
                intent1.putExtra("gif","man_m3_16.gif");
                intent1.putExtra("video","Uh-FSTBcqJU");
                startActivity(intent1);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu08);
                intent1.putExtra("desc", des08);
                intent1.putExtra("gif","man_m3_21.gif");
                intent1.putExtra("video","v7aAWNSzuS8");
                startActivity(intent1);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, DetailActCls.class);
                intent1.putExtra("titulo", titu09);
                intent1.putExtra("desc", des09);
                intent1.putExtra("gif","man_m3_5.gif");
                intent1.putExtra("video","i4hJLPsjNgU");
                startActivity(intent1);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and when it is
        // false the ad is loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // init must run before any initQueue call in the pause button, start() or onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled first makes a running timer cancel itself on its next tick
                // instead of reaching onFinish after this screen is gone.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_13Activity.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops at its next tick but can be
                // continued. onStop will not schedule an automatic resume because the flag is
                // already set.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the returned
                // reference is not needed afterwards.
                DialogMenu alert = new DialogMenu(Clase13ActivityEntreno3.this);}
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Holds the "voz" and "pito" toggles. Both read as true when the key has never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken notice depends on the "voz" toggle, but isPaused is set either way.
                // The running timer stops at its next tick, which leaves timeRemaining at the last
                // tick's value.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent once all views and listeners are set up.
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and rebuilds the countdown from timeRemaining, so calling it after a pause
     * resumes rather than restarting from 10000. onStart reaches it through a simulated click on
     * the continue button.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Cancelling any previous timer keeps two timers from updating the same views and from
        // both reaching onFinish, which would open MainActivity1 twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, the same unit the progress value in onTick is measured in.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly. The next tick sees a set flag and
                // cancels it, so timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) {
                    textView.setText((millisUntilFinished / 1000) + "");
                    textView2.setText("");
                    // Progress is the remaining time in tenths of a second. With 3450 ms left, the
                    // text shows 3 and the bar gets 34; at the initial 10000 ms they would be 10
                    // and 100.
                    int progress = (int)(millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the first exercise's title, each only when its toggle
            // is on, then resets the bar and moves to MainActivity1.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tit = getResources().getString(R.string.man_m3_1);
                    ttsManager.initQueue(tit);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Clase13ActivityEntreno3.this, MainActivity1.class);
                startActivity(intent1);
                // Passing 0 for both animations switches screens with no transition.
                // finishAffinity then finishes this activity and the ones below it in the task
                // that share its affinity, so back does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start announcement depends on the "voz" toggle and is queued only after the timer
        // has already been started.
        if (sharedPref.getBoolean("voz", true)){
            String message = getResources().getString(R.string.start2);
            ttsManager.initQueue(message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so that a later onStart does not restart the timer
        // again. performClick runs the continue listener, which calls start().
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running (timer created, neither flag set) is stopped
        // and marked for resume. Cancelling here means no ticks update the views while the
        // activity is hidden.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: set the cancel flag, finish, then open ClaseB_13Activity
        // instead of taking the default back behaviour.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_13Activity.class));
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device, so requests from that device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events don't change anything on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    public class DialogMenu {

        DialogMenu(final Context context) {

            // The dialog has no title and can be dismissed with back or an outside tap. Its window
            // background is transparent so the layout's own shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button button_other_apps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The upgrade button is hidden only when the monthly flag is stored as true.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the subscription screen through the application context.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            button_other_apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uses ACTION_VIEW with the parsed URI, so any app that handles web links can
                    // open it.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });

            // show is called from the constructor, so creating a DialogMenu is enough to display
            // it.
            dialog.show();
        }
    }
}
