/*
 * Lets a member share the app with a referral message built from the app's label and the member
 * code in SavedPrefs. Two buttons start ACTION_SEND text intents: one aimed directly at a single
 * package, the other through a system chooser. A third path saves the ImageView's picture to
 * MediaStore and shares it with the same text. The toolbar's up arrow, enabled in onCreate, goes
 * back through onOptionsItemSelected.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.banksource.R;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class ShareAppActivity extends AppCompatActivity {

    /**
     * context and activity both point at this activity and are used interchangeably by the share
     * methods.
     */
    Context context;
    Activity activity;


    Toolbar shareToolbar;
    Button btnShare, appShare;
    /**
     * The app label, read once in onCreate and used in the message text.
     */
    String appName;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);

        context = this;
        activity = this;

        shareToolbar = findViewById(R.id.share_app_toolbar);
        shareToolbar.setTitle("");
        setSupportActionBar(shareToolbar);

        // requireNonNull fails fast if there is no action bar; setSupportActionBar just above
        // installs one, and the up arrow it shows is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // loadLabel returns the label as a CharSequence, which is turned into a String here.
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));

        btnShare = findViewById(R.id.share_app_whatsapp);
        appShare = findViewById(R.id.share_app_shareApp);
        imageView = findViewById(R.id.share_app_image);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnWhatsapp();
            }
        });
        appShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareThisApp();
            }
        });
    }
    // share image
    private void shareImageFromImageView() {
        // The drawing cache gives the view's current rendering as a Bitmap, so the shared picture
        // matches what is on screen.
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The stream extra carries a MediaStore content URI rather than the bitmap, because the
        // receiving app reads the image through its content resolver.
        share.putExtra(Intent.EXTRA_STREAM, getImageUri(ShareAppActivity.this, bitmap));
        String s = "\n Download this awesome app " + appName + " and apply my Referral code " + SavedPrefs.getMemberCode(context) +" \n\n";
        share.putExtra(Intent.EXTRA_TEXT, s +   "https://play.google.com/store/apps/details?id=com.example.memberbank" + "\n\n");

        startActivity(Intent.createChooser(share, "Share via"));
    }
    /**
     * Saves the bitmap into the device's image collection through MediaStore.insertImage and
     * parses the returned string into a Uri; the title is fixed and the description is null.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    // share on whatsapp
    private void shareOnWhatsapp(){
        Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
        whatsAppIntent.setType("text/plain");
        // Restricting the intent to one package skips the chooser; if that app is absent,
        // startActivity throws ActivityNotFoundException, which is caught below.
        whatsAppIntent.setPackage("com.whatsapp");
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, appName);
        String s = "\n Download this awesome app " + appName + " and apply my Referral code " + SavedPrefs.getMemberCode(context) +" \n\n";
        // putExtra with the same key replaces the value set two lines above, so only the referral
        // text is sent.
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, s +   "https://play.google.com/store/apps/details?id=com.example.memberbank" + "\n\n");
        try {
            activity.startActivity(whatsAppIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,"Whatsapp has not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
    // sharing the app
    private void shareThisApp(){
        Intent shareThisAppIntent = new Intent(Intent.ACTION_SEND);
        shareThisAppIntent.setType("text/plain");
        // A local copy of the label is read again here; it shadows the field of the same name.
        String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        shareThisAppIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        String s = "\n Download this awesome app " + appName + " and apply my Referral code " + SavedPrefs.getMemberCode(context) +" \n\n";
        shareThisAppIntent.putExtra(Intent.EXTRA_TEXT, s +   "https://play.google.com/store/apps/details?id=com.example.memberbank" + "\n\n");
        // The chooser lists every app that accepts text/plain, and apps that have a subject line,
        // such as mail apps, use EXTRA_SUBJECT for it.
        startActivity(Intent.createChooser(shareThisAppIntent, "choose one"));
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; after the back press, the item is
        // still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
