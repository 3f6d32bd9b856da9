/*
 * Reads the route and manifest ids from the launching intent, loads the stored manifest and route,
 * and builds the form, with the signature pad created in code. The photo arrives through the
 * camera's activity result, and the signature stays in the pad's in-memory path until sendDelivery
 * saves it. sendDelivery checks the manifest's photo and signature flags and, for delivery_type 2,
 * the odometer. It then fills a RecordDeliveryInfo, hands it to
 * RecordDeliveryInfo.SendAmountToServer, and on success opens the next screen and finishes. The
 * now field is taken once, when the screen is created, and stamps both the shown time and the sent
 * date and time.
 */
package com.zentedor.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.modelmapper.LocationUtils;
import com.zentedor.servicehelper.ServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Proof of delivery for one stop: a note, the time and last known place, a photo and a signature,
 * each required where the stop says so, and on a multi-stop route the arrival time and odometer.
 */
public class RecordDeliveryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to pick out the camera's result.
     */
    static final int PHOTO_REQUEST = 2001;

    /**
     * Both stay 0 when the intent has no extras, and both are passed on to the next screen after a
     * successful send.
     */
    int route_id, manifest_id;
    /**
     * Null when no manifest row matches; sendDelivery then skips the photo and signature checks.
     */
    DailyManifasteInfo d_info;
    RouteInfo route;
    EditText edtNote, edtArrival, edtOdometer;
    TextView txtDateTime;
    ImageView imgPhoto;
    Button btnPhoto, btnClear, btnSend;
    SignaturePad signPad;
    /**
     * One name per manifest id, so taking a second photo overwrites the first.
     */
    File photoFile;
    /**
     * Set only by a camera result with RESULT_OK whose file exists.
     */
    boolean photo_taken;
    /**
     * Captured once, so a form sent minutes later still carries the time the screen opened.
     */
    Date now = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_delivery);
        ShowActionBar("RECORD DELIVERY");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            route_id = extras.getInt("route_id");
            // The key is spelled manifaste_id, the same key this screen puts on the multi-route
            // options intent.
            manifest_id = extras.getInt("manifaste_id");
        }
        d_info = DailyManifasteInfo.getDailyManifestInfoById(manifest_id);
        route = RouteInfo.getRouteInfoById(route_id);

        edtNote = (EditText) findViewById(R.id.edtNote);
        edtArrival = (EditText) findViewById(R.id.edtArrival);
        edtOdometer = (EditText) findViewById(R.id.edtOdometer);
        txtDateTime = (TextView) findViewById(R.id.txtDateTime);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnSend = (Button) findViewById(R.id.btnSend);
        // The pad is added to the flSign frame, so it takes the frame's size.
        signPad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.flSign)).addView(signPad);
        btnPhoto.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Shown to minutes only; sendDelivery formats the same instant with seconds.
        txtDateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        // Arrival time and odometer are asked only on a multi-stop route.
        if (route != null && route.delivery_type == 2) {
            // Prefilled with the opening time, which the user may edit before sending.
            edtArrival.setText(new SimpleDateFormat("HH:mm").format(now));
        } else {
            findViewById(R.id.llMultiRoute).setVisibility(View.GONE);
        }
        // The camera app writes into this app-specific external directory through EXTRA_OUTPUT.
        photoFile = new File(getExternalFilesDir(null), "delivery_photo_" + manifest_id + ".jpg");
    }

    @Override
    public void onClick(View v) {
        if (v == btnPhoto) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to photoFile instead of returning
            // a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, PHOTO_REQUEST);
        } else if (v == btnClear) {
            signPad.clear();
        } else if (v == btnSend) {
            sendDelivery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK that leaves no file keeps photo_taken false, so a required photo still
        // blocks sending.
        if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK && photoFile.exists()) {
            photo_taken = true;
            imgPhoto.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
        }
    }

    public void sendDelivery() {
        // This is the same test as in onCreate, so the hidden arrival and odometer fields are
        // never read for other routes.
        boolean is_multiroute = route != null && route.delivery_type == 2;
        String msg = null;
        // Only the first failing check is reported: with both photo and signature missing, the
        // user sees "Please take a picture".
        if (d_info != null && d_info.picture_required && !photo_taken) {
            msg = "Please take a picture";
        } else if (d_info != null && d_info.signature_required && !signPad.signed) {
            msg = "Please add signature";
        } else if (is_multiroute && edtOdometer.getText().toString().length() == 0) {
            msg = "Please enter odometer reading.";
        }
        if (msg != null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        RecordDeliveryInfo info = new RecordDeliveryInfo();
        info.manifest_id = manifest_id;
        info.note = edtNote.getText().toString();
        info.delivery_date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        info.delivery_time = new SimpleDateFormat("HH:mm:ss").format(now);
        // The last known location, not a fresh fix.
        Location loc = LocationUtils.getLastLocation(this);
        info.latitude = String.valueOf(loc.getLatitude());
        info.laungitude = String.valueOf(loc.getLongitude());
        // loadDataToServer uploads every path that is not null.
        info.photo_file = photo_taken ? photoFile.getPath() : null;
        // Each send writes a new timestamped PNG. A null from save sends the record with no
        // signature file.
        info.sign_file = signPad.signed ? signPad.save() : null;
        if (is_multiroute) {
            info.ArrivalTime = edtArrival.getText().toString();
            info.OdoMeterReading = edtOdometer.getText().toString();
        }

        // The progress stays up until one of the two callbacks hides it.
        showProgress();
        RecordDeliveryInfo.SendAmountToServer(new ModelDelegates.UniversalDelegate() {

            @Override
            public void CallFailedWithError(String error) {
                hideProgress();
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }

            @Override
            public void CallDidSuccess(ServiceResponse res) {
                hideProgress();
                Toast.makeText(getApplicationContext(), "successfully your data send", Toast.LENGTH_LONG).show();
                Intent intent;
                // A multi-stop route goes to its options screen with the manifest id. Any other
                // route returns to the start screen, where CLEAR_TOP closes the screens above it
                // if it is already on the back stack.
                if (route != null && route.delivery_type == 2) {
                    intent = new Intent(getApplicationContext(), MultiRouteOptionsScreenActivity.class);
                    intent.putExtra("manifaste_id", manifest_id);
                } else {
                    intent = new Intent(getApplicationContext(), StartContinewDeliveryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.putExtra("route_id", route_id);
                startActivity(intent);
                finish();
            }
        }, info);
    }

    /**
     * Signature pad: draws the finger's path and saves it as a PNG in the app's files dir.
     */
    static class SignaturePad extends View {

        /**
         * Holds every stroke until clear resets it.
         */
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by any touch event other than ACTION_DOWN, so a bare tap, down then up, already
         * counts as signed.
         */
        boolean signed;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new subpath, so separate strokes are not joined by a line.
            // Moves and the final up extend the current stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps getting its move and up events.
            return true;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        /**
         * Returns the file's path, or null when it cannot be written.
         */
        String save() {
            // The timestamp in the name gives each call a new file.
            File file = new File(getContext().getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
            // The bitmap is drawn at the view's current size. White is filled in first because the
            // view's background is not part of the path.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
