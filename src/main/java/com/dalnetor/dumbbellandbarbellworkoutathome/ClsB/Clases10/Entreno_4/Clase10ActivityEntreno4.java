/*
 * Runs a 10-second countdown screen that lists four exercises and then hands over to
 * MainActivity1. onCreate fills each exercise row with a name, a looping GIF read from assets and
 * a fixed 35-second label, and wires every button. start() then drives a CountDownTimer from
 * timeRemaining down to zero. The flags isPaused and isCanceled are shared: click handlers and
 * lifecycle callbacks set them, and each tick reads them and cancels the timer once either is
 * true. The timer keeps timeRemaining so a later start() resumes from there. onStop and onStart
 * use resumeOnStart to stop a running countdown while the screen is hidden and restart it on
 * return. Subscription flags in the private "MyPrfDB" store decide whether the bottom banner ad is
 * requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound settings read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner ad is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share and exercise-row taps. A tick that sees this or isCanceled cancels
     * the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the exercise-row taps. Like isPaused, it stops the timer, and it also
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, starting at 10 000 and updated on every shown tick, so the next start()
     * resumes from the last value displayed.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;



    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String value){
        return getPreferenceObject().getBoolean(value,false);
    }

    public void saveSubscribeItemValueToPref(String value,boolean bValue){
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(value, bValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock keeps rotation from recreating the activity, which would rebuild the
        // fields and put timeRemaining back at 10 000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_weider);

        ImageView exerImage = (ImageView) findViewById(R.id.image);
        exerImage.setImageResource(R.drawable.clases_b_03);

        TextView titulo01 = (TextView) findViewById(R.id.titulo);
        titulo01.setText(R.string.dia4);

        TextView descrip = (TextView) findViewById(R.id.desc);
        descrip.setText(R.string.musculo_12);



        TextView txt_01 = (TextView) findViewById(R.id.text01);
        txt_01.setText(R.string.man_m3_1);

        TextView txt_02 = (TextView) findViewById(R.id.text02);
        txt_02.setText(R.string.man_m3_6);

        TextView txt_03 = (TextView) findViewById(R.id.text03);
        txt_03.setText(R.string.barra_m3_1);

        TextView txt_04 = (TextView) findViewById(R.id.text04);
        txt_04.setText(R.string.barra_m3_12);

        GifImageView gif01;
        gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF asset is read whole into a byte array and handed to the view. If the asset
        // cannot be opened or read, the IOException is swallowed and that view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open("man_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02;
        gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03;
        gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("barra_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04;
        gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m3_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}


        // Every exercise length shown here is a fixed 35 seconds, not read from any setting.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");



        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);

        // These strings are resolved once and captured as finals by the row click listeners below.
        final String titu01 = getString(R.string.man_m3_1);
        final String desc01 = getString(R.string.Desc_man_m3_1);
        final String titu02 = getString(R.string.man_m3_6);
        final String desc02 = getString(R.string.Desc_man_m3_6);
        final String titu03 = getString(R.string.barra_m3_1);
        final String desc03 = getString(R.string.Desc_barra_m3_1);
        final String titu04 = getString(R.string.barra_m3_12);
        final String desc04 = getString(R.string.Desc_barra_m3_12);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the countdown stops at its next tick and onStop does not
                // arrange an automatic resume. On return the user restarts it with the continue
                // button.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno4.this,
                        DetailActCls.class);
                // DetailActCls receives the extras "titulo", "desc", "gif" and "video"; "gif"
                // names the same asset file shown in this row.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", desc01);
                intent.putExtra("gif","man_m3_1.gif");
                intent.putExtra("video","HApp2x3oACg");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno4.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", desc02);
                intent.putExtra("gif","man_m3_6.gif");
                intent.putExtra("video","L47_4VQyXho");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno4.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", desc03);
                intent.putExtra("gif","barra_m3_1.gif");
                intent.putExtra("video","UXKtMxFOe6M");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno4.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", desc04);
                intent.putExtra("gif","barra_m3_12.gif");
                intent.putExtra("video","mIqi3sd2oDY");
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one.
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
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // The manager is initialised here, before any initQueue call from pause, start() or
        // onFinish.
        ttsManager.init(this);




        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finishing so a tick arriving afterwards cancels the
                // timer instead of updating views. The class list activity is then opened.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_10Activity.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so going to the chooser stops the countdown without onStop
                // scheduling an automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the object is
                // not kept.
                new DialogMenu(Clase10ActivityEntreno4.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        // Default preferences hold the sound settings: "voz" gates spoken cues and "pito" gates
        // the whistle. Both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start();

            }
        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue is queued at once, but the timer itself stops only on its next
                // tick, within 100 ms, when it sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        // Hands the launching intent to onNewIntent.
        onNewIntent(getIntent());
    }


    /**
     * Starts or resumes the countdown from timeRemaining. It clears both flags and cancels any
     * earlier timer so two timers never update the views at once, then ticks every 100 ms.
     */
    private void start(){
        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing happens here. A set flag makes the running timer cancel itself, while
                // timeRemaining keeps the last value for the next start().
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, so 7 450 ms displays "7".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // the timer goes from 10 to 0, hence:
                    int progress = (int) (millisUntilFinished / 100);
                    // Progress counts tenths of a second left: 10 000 ms gives 100 and 4 300 ms
                    // gives 43.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // The whistle and the spoken cue each depend on their preference and default to
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the name of the first exercise, man_m3_1.
                    String go = getResources().getString(R.string.man_m3_1);
                    ttsManager.initQueue(go);
                }

                progressBar.setProgress(0);

                // MainActivity1 takes over with no transition animation. finishAffinity closes
                // this activity and those below it with the same affinity, so back does not return
                // to the countdown.
                Intent refresh = new Intent(Clase10ActivityEntreno4.this, MainActivity1.class);
                startActivity(refresh);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
        // The start announcement is queued after the timer begins, on every call, including the
        // automatic resume from onStart.
        if (sharedPref.getBoolean("voz", true)) {
            String start2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before clicking so the restart happens only once; performClick goes
        // through the continue listener and so calls start().
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running, meaning the timer exists and neither flag is
        // set, is stopped and marked for resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same sequence as the close button: stop the timer, finish and open the class list.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_10Activity.class));
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * An inner, non-static class so its listeners can call the activity's startActivity and
     * subscription helpers.
     */
    public class DialogMenu {
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps= (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // buttonPro is hidden when the monthly flag is set and left visible otherwise.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                buttonPro.setVisibility(View.GONE);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a web URL lets the system choose the app that opens it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner ad so it resumes, pauses and is destroyed along
        // with the activity.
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
            // destroy releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
