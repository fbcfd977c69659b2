package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.PriviRel.PriviRel.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViwerDialog extends Dialog {

    private Activity activity;
    private ImageView imageView;
    private String fileName;
    private PhotoViewAttacher photoViewAttacher;


    public PhotoViwerDialog(Activity activity, String fileName) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_photo_view);

        imageView = (ImageView) findViewById(R.id.photo_view);

        //bitmap functionality set to view image
        Bitmap bitmap = getBitmap(fileName);
        // A missing or undecodable file yields null, and the dialog is dismissed.
        if (bitmap != null) {
            //set imagemap
            imageView.setImageBitmap(bitmap);
            //Attacher initialization and set to imageview
            photoViewAttacher = new PhotoViewAttacher(imageView);
            //if bitmap null then dismiss the dialog
        } else {
            //dismiss the dialog
            dismiss();
        }

    }

    /**
     * This bitmap is shown as given; only the file constructor downsamples.
     */
    public PhotoViwerDialog(Activity activity, Bitmap bitmap) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.dialog_photo_view);

        imageView = (ImageView) findViewById(R.id.photo_view);

        //bitmap functionality set to view image
        if (bitmap != null) {
            //set imagemap
            imageView.setImageBitmap(bitmap);
            //Attacher initialization and set to imageview
            photoViewAttacher = new PhotoViewAttacher(imageView);
            //if bitmap null then dismiss the dialog
        } else {
            //dismiss the dialog
            dismiss();
        }

    }

    @Override
    public void show() {
        // No image was set, so the dialog stays closed.
        if (photoViewAttacher == null) {
            return;
        }
        super.show();
    }

    private Bitmap getBitmap(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and height, a quarter of the pixels: a 4000x3000 image loads as
        // 2000x1500.
        options.inSampleSize = 2;
        File imageFile = getOutputMediaFile(fileName);
        if (imageFile == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        return bitmap;
    }

    private File getOutputMediaFile(String fileName) {

        // fileName is looked up in PriviRel/ScanTender on external storage. The folder is
        // created if absent and null is returned only if that fails. The file itself need not
        // exist.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/PriviRel/ScanTender");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);


        return mediaFile;
    }


}
