/*
 * Runs one timed exercise screen of a workout routine. It plays an exercise GIF from the assets
 * and counts down 40 seconds with a reversed progress bar. When the countdown ends it moves on to
 * M12, with an optional whistle and spoken exercise name. The shared flags isPaused and isCanceled
 * let click handlers and lifecycle callbacks stop the running timer: each tick checks them and
 * cancels itself. The remaining time kept in timeRemaining lets the continue button start a fresh
 * timer from where the old one stopped. Banner and interstitial ads are loaded only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; left goes to M11, and right or the end of the countdown
 * goes to M12.
 */
public class P12 extends AppCompatActivity {
    /**
     * Spoken when the countdown finishes or the right button is pressed.
     */
    String ejercicioName;
    /**
     * Spoken by the left button before it opens M11.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;

    /**
     * Both flags are read by the running timer on each tick. Either being true makes the timer
     * cancel itself instead of updating the UI, so handlers stop the countdown by setting a flag
     * rather than by holding the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisecondsUntilFinished seen by a tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private TextView textView;

    // TẠO MỘT PREFFERENCE ID VÀ LƯU THÔNG TIN MUA HÀNG CỦA NGƯỜI DÙNG
    public static final String PREF_FILE= "MyPrfDB";

    // Bảng và hình ảnh cho Quảng cáo
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this file, separate from
        // the default preferences used for the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    // LỆNH LẤY GIÁ TRỊ TẠM THỜI MUA HOẶC KHOÁ ĐĂNG KÝ MUA HÀNG
    public boolean getSubscribeItemValueFromPref(String productID) {
        // A product id that was never saved reads as false, which counts as not subscribed and
        // lets ads show.
        boolean purchaseValueFromPref = getPreferenceObject().getBoolean(productID, false);
        return (purchaseValueFromPref);
    }

    // LỆNH SAVE MUA HOẶC KHOÁ MUA HÀNG
    public void saveSubscribeItemValueToPref(String subsID, boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subsID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        // Opening the class info dialog stops the GIF and sets isPaused, so the countdown halts at
        // its next tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno19 infoClases = new DialogInfoClases6Nivel2Entreno19(P12.this);

            }
        }
        );

        ejercicio0Name = this.getResources().getString(R.string.z74);
        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        // Asset file name, read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView tituloEjercicio = (TextView)findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory for GifImageView. On IOException nothing is shown,
        // but the countdown still runs.
        try {
            byte[] gif1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(gif1);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView buttonInfo = (ImageView)findViewById(R.id.ejer12);
        buttonInfo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its color with R.color.colorRojo.
        buttonInfo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout layoutInfo = (LinearLayout)findViewById(R.id.info);

        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses this one. The countdown stays stopped until the
                // continue button is pressed, because onStop sets resumeOnStart only when the
                // timer was running.
                Intent intent = new Intent(P12.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);


                startActivity(intent);
            }
        });


        // ĐÂY LÀ NƠI HIỆN THỊ THÔNG BÁO QUẢNG CÁO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // LẤY GIÁ TRỊ ĐĂNG KÝ MUA HÀNG ĐÃ LƯU
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // KIỂM TRA GIÁ TRỊ

            mBottomBanner.setVisibility(View.GONE); // Tắt thông báo quảng cáo


            // The banner's state depends only on the monthly flag. The nested biyearly and yearly
            // checks set the same GONE value it already has.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {
            //HIỆN THỊ THÔNG BÁO QUẢNG CÁO
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; a missing key
        // counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds.
        duration = Integer.parseInt("40");


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and empty from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any initQueue call in the timers and buttons below.
        ttsManager.init(this);

        // duration * 1000 gives 40000 milliseconds, the unit that onTick reports and divides by
        // 1000 for the seconds label.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // The timer cancels itself from inside its own tick, so a pause takes effect
                    // on the first tick after the flag is set.
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Scales the remaining milliseconds to 0..100: with duration 40 the divisor is
                    // 400, so 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int per = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((per));
                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String query = ejercicioName;
                    ttsManager.initQueue(query);
                }

                progressBar.setProgress(0);

                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so going back from M12 does not return here.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();


        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is up; the dialog's own continue
                // button only dismisses it.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        }
        );


        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser. It pauses the countdown like the
                // other buttons that leave the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        }
        );


        final ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Spoken prompt for resuming, only when the "voz" switch is on.
                if(sharedPref.getBoolean("voz", true)) {

                    String query = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(query);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first, so two timers never both drive the label and
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time, e.g. a pause at 23400 ms resumes
                // with 23 shown. Progress still uses duration, so the bar continues from the same
                // point.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((per));
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this path follows the "pito" and "voz" switches.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String query = ejercicioName;
                            ttsManager.initQueue(query);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        }
        );


        // Pausing only sets the flag; the running timer cancels itself on its next tick and leaves
        // timeRemaining at its last value.
        final ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String query = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(query);
                }
            }
        }
        );


        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the timer cancel on its next tick, so its onFinish
                // cannot also open M12 after this navigation.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String query = ejercicio0Name;
                    ttsManager.initQueue(query);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                finish();

            }
        }
        );


        // Skips the rest of the countdown and goes straight to M12, with the same flag handling as
        // the left button.
        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String query = ejercicioName;
                    ttsManager.initQueue(query);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }
        );


        // TẠO ĐỐI TƯỢNG QUẢNG CÁO XEN GIỮA
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // TẢI QUẢNG CÁO MỚI SAU KHI QUẢNG CÁO ĐƯỢC ĐÓNG
        mInterstitialAd.setAdListener(new AdListener(){
            @Override

            public void onAdClosed() {

                requestNewInterstitial();

            }

        });

        // First load at creation, so an ad can be ready when the exit dialog's leave button calls
        // show().
        requestNewInterstitial();


    }



    @Override
    protected void onStart() {
        super.onStart();


        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's whole path, including its spoken prompt and a new
            // timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming. One
        // the user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // ĐÓNG DIALOG LIÊN QUAN ĐẾN VIỆC THOÁT RA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of dialog_cerrar_rutina show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving closes this affinity stack and returns to the routine screen
            // Clase6Nivel2Entreno19. An interstitial is shown only when the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();


                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));

                    // NẾU NGƯỜI DÙNG KHÔNG ĐĂNG KÝ BẤT KỲ TÀI KHOẢN NÀO ĐÃ CHỌN TRC ĐÓ
                    // HIỆN THỊ QUẢNG CÁO XEN GIỮA
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {

                        // SHOW READY AD
                        mInterstitialAd.show();

                    }


                    // Makes the running timer cancel on its next tick, so it cannot reach onFinish
                    // and open M12 after leaving.
                    isCanceled = true;

                }
            });

            // Only dismisses the dialog. The countdown stays paused until the on-screen continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Back does not leave directly; it pauses the countdown and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        // Hỏi người dùng trước khi thoát bài tập
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Each call builds a new request tagged with DEVICE_ID and starts loading into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {

        // Xây dựng một đối tượng yêu cầu quảng cáo với một đối tượng tùy chọn

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID) // Đối tượng chuẩn bị xác định trong quá trình phát triển

                .build();

        // Tải đối tượng yêu cầu bằng hình ảnh quảng cáo

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Called only when the monthly flag is false. The listener's callbacks are empty, so load
     * results have no effect here.
     */
    private void setUpBottomBanner() {

        // Xây dựng một đối tượng yêu cầu quảng cáo với các tùy chọn như sau

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        // Tải đối tượng yêu cầu với bảng hiển thị quảng cáo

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
     * Forwards resume to the banner. mBottomBanner is null only if the layout has no
     * av_bottom_banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }



    /**
     * Pauses the banner's activity along with the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }


    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

} // endclass
