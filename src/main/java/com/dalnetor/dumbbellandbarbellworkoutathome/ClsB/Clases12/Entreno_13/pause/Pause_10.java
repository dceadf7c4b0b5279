/*
 * Runs a 60-second rest countdown before the next exercise in a fixed sequence. It shows the
 * upcoming exercise's name and GIF and counts down on a 100 ms tick into a text timer and a
 * progress bar. At the end it plays a whistle and speaks the exercise name, each only if enabled
 * in the default preferences, then opens the next workout screen. Every control acts through the
 * shared flags isPaused and isCanceled: each running timer checks them on every tick and cancels
 * itself once either is set, while timeRemaining holds where a resumed timer restarts. A
 * subscription flag, read from a separate private preferences file, decides whether banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that freezes or leaves this screen. Only the continue listener clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (back, next or exit). It also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is spoken only by the back button. The other four describe the exercise shown
     * here and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick. The continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer, so the continue listener and onStop can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, then read and cleared once by
     * onStart.
     */
    private boolean resumeOnStart = false;
    /*
     * Thông tin preference để kiểm tra người dùng đã mua chưa?
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold the
     * sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }
    /**
     * commit() writes synchronously, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sku, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here. A recreation on rotation would run onCreate again and start a
        // new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_16);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        // The GIF asset name and the video id are passed unchanged to the detail screen by the
        // info listener.
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // An unreadable asset is ignored, leaving the view without animation, and the countdown
        // still runs.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageView1 = findViewById(R.id.ejer10);
        imageView1.setImageResource(R.drawable.ic_ejercicios);
        imageView1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous listener capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info only sets the flag, and the timer stops itself on its next tick. Because
                // isPaused is already true when onStop runs, coming back leaves the countdown
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        /*
         * Kiểm tra người dùng đã đăng ký phiên bản pro chưa
         *
         */
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);
        // The rest length is 60 seconds, so tempoInMillis below is 60000.
        duration = Integer.parseInt("60"); // convert String to integer
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the fill shrink in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        /*
         * Cho chế độ TEXT-TO-SPEECH
         */
        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call in the listeners and timers.
        ttsManager.init(Pause_10.this);



        int tempoInMillis = 1000 * duration; //Chuyển đổi thời gian sang mili giây

        ImageView imageView3 = findViewById(R.id.buttonInfoClases);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays frozen while the dialog is open, and resumes only through
                // the continue button.
                new DialogInfoClase9Entreno5(Pause_10.this);
            }
        });

        // Đếm ngược và hiển thị giá trị trong TextView
        countDownTimer = new CountDownTimer(tempoInMillis, 100) {
            // Ticks every 100 ms. The seconds shown are truncated, so 5900 ms displays as 5.
            public void onTick(long millisUntilFinished) {
                // Kiểm tra xem timer có tạm dừng hoặc bị hủy hay không
                if (!isPaused && !isCanceled) {
                    // Cập nhật giá trị hiển thị trong TextView và ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining share in hundredths, using a divisor of
                    // duration*10 = 600. So 60000 ms gives 100, 30000 ms gives 50, and anything
                    // under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // chia millisUntilFinished cho tổng thời gian đếm ngược
                    progressBar.setProgress(progress);

                    // Saved only on unpaused ticks, so a resume starts from the last value shown.
                    timeRemaining = millisUntilFinished; // Lưu thời gian đếm ngược còn lại
                } else {
                    // Nếu timer tạm dừng hoặc bị hủy, dừng đếm ngược
                    cancel();
                }
            }
            // Reached only if the flag check never cancelled this timer. The whistle and the voice
            // each follow their own switch, and both default to on.
            public void onFinish() {
                // Kiểm tra tùy chọn âm thanh
                boolean useSound = sharedPref.getBoolean("pito", true);
                if (useSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean useVoz = sharedPref.getBoolean("voz", true);
                if (useVoz) {
                    String ejercicioName2 = ejercicioName;
                    // Announces the exercise about to start.
                    ttsManager.initQueue(ejercicioName2);
                }
                progressBar.setProgress(0);
                // Cho Activity tiếp theo
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. Back from the next screen therefore does not return here.
                finishAffinity();
            }
        }.start();






        ImageView imageView4 = findViewById(R.id.buttonClose);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens and the countdown pauses on the next tick. The dialog's
                // Continue button only dismisses it, so the timer stays paused until the screen's
                // continue button is pressed.
                new Pause_10.DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ImageView imageView5 = findViewById(R.id.buttonShare);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown the same way the info button does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // A chooser is forced so the user picks the target app each time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*
         * Đây là nút "CONTINUAR"
         * Bắt đầu lại đếm ngược
         */
        ImageView imageView6 = findViewById(R.id.continuar);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kiểm tra tùy chọn âm thanh
                boolean useVoz = sharedPref.getBoolean("voz", true);
                if (useVoz) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Khi timer không có pause
                // Nó lấy lại thời gian đếm ngược còn lại
                long duration2 = timeRemaining;
                /*
                 * Đếm ngược kể từ lần tạm dừng đếm ngược cuối cùng
                 */
                if (countDownTimer != null) {
                    // The old timer must be cancelled first. With the flags now cleared it would
                    // otherwise keep ticking, and both timers would fire onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Kiểm tra xem timer có tạm dừng hoặc bị hủy hay không
                        if (!isPaused && !isCanceled) {
                            // Cập nhật giá trị hiển thị trong TextView và ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, still over the full 60 s. The bar
                            // therefore continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Lưu thời gian đếm ngược còn lại
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Nếu timer tạm dừng hoặc bị hủy, dừng đếm ngược
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: whistle, voice, then the next workout
                    // screen.
                    public void onFinish() {
                        boolean useSound = sharedPref.getBoolean("pito", true);
                        if (useSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2 = ejercicioName;
                            ttsManager.initQueue(ejercicioName2);
                        }
                        progressBar.setProgress(0);
                        // Cho Activity tiếp theo
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*
         * Đây là nút "PAUSAR"
         */
        ImageView imageView7 = findViewById(R.id.pausa);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only the flag. The running timer cancels itself on its next tick,
                // within about 100 ms, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                // Kiểm tra tùy chọn âm thanh
                boolean useVoz = sharedPref.getBoolean("voz", true);
                if (useVoz) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        /*
         * Đây là nút "ANTERIOR"
         */
        ImageView mButtonBack = findViewById(R.id.left);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // an activity that is finishing.
                isPaused = true;
                isCanceled = true;
                // Kiểm tra tùy chọn âm thanh
                boolean useVoz = sharedPref.getBoolean("voz", true);
                if (useVoz) {
                    String ejercicio0Name2 = ejercicio0Name;
                    // Speaks the previous exercise's name before moving back.
                    ttsManager.initQueue(ejercicio0Name2);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // Only this activity is closed here, unlike the finishAffinity call when the
                // countdown ends.
                finish();
            }
        });
        /*
         * Đây là nút "SIGUIENTE"
         */
        ImageView mButtonNext = findViewById(R.id.right);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead cancels the countdown the same way the back button does, but
                // opens the next workout screen.
                isCanceled = true;
                // Kiểm tra tùy chọn âm thanh
                boolean useVoz = sharedPref.getBoolean("voz", true);
                if (useVoz) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });



        // Tạo InterstitialAd trong quảng cáo xen kẽ
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Đặt ID đơn vị quảng cáo
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Đăng AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            // A new ad is loaded after each close, so a later show has one ready.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Tải yêu cầu về quảng cáo
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener. Resuming therefore also speaks the
            // continue phrase when voice is on, and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A user pause or a cancel
        // leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }





    // Nút quay lại điện thoại bật dialog xác nhận thoát bài tập
    @Override
    public void onBackPressed() {
        // Back never leaves directly. The activity finishes only through the dialog's exit button.
        new Pause_10.DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*
     * class DialogCerrarRutina
     */
    private class DialogCerrarRutina{

        /**
         * A non-static inner class, so its listeners can reach the activity's startActivity,
         * finish, flags and interstitial. Constructing it shows the confirmation dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the routine screen, then shows the interstitial only when the
                    // monthly flag is false. The nested biyearly and yearly checks contain no
                    // statements.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Phiên bản đã mua, nên không cần hiển thị quảng cáo interstitial
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick and keeps onStop from scheduling a resume
                    // before finish() takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only closes the dialog. The countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            // Cho cửa sổ bật lên trên màn hình
            dialog.show();
        }
    }


    /*
     * Phương thức tải InterstitialAd trong nền chờ để được hiển thị
     */
    private void requestNewInterstitial() {
        // Requests from the device named by DEVICE_ID are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Tải quảng cáo xong thì sẽ show được.
        mInterstitialAd.loadAd(adRequest);
    }

    /*
     * Phương thức đặt biểu ngữ dưới cùng
     */
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false. Both listener methods are
        // empty, so load and close events have no effect.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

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
        // Forwards the activity's pause, resume and destroy to the banner, so its ad follows the
        // activity lifecycle.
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
}
