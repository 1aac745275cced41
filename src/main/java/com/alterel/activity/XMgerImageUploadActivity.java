/*
 * Lets a subclass obtain one image, from the camera or the gallery, as a freshly created temporary
 * JPEG file. showImageChooser creates the temp file and then starts the chosen system activity.
 * onActivityResult brings the result into saveFilePath and calls onImageSelected, which subclasses
 * override to use the file.
 */
package com.alterel.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;

import com.renlerix.app.R;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.utils.XMgerImageUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 图片上传
 */
public class XMgerImageUploadActivity extends XMgerBaseActivity {
    /**
     * Path of the current temp file, replaced on every chooser pick; the camera writes here
     * directly, and gallery images are re-encoded here.
     */
    protected String saveFilePath;

    /**
     * 获取图片
     */
    public void showImageChooser() {
        // Item index 0 takes a photo and 1 picks from the gallery, matching the switch below.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
                .setTitle(getString(R.string.person_register_dialog_title))
                .setItems(new String[] {
                        getString(R.string.person_register_take_pic),
                        getString(R.string.person_register_get_pic) },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Nothing starts if the temp file cannot be created.
                                if (createTempImage()) {
                                    switch (which) {
                                    case 0:
                                        Intent iSystemcamera = new Intent(
                                                "android.media.action.IMAGE_CAPTURE");
                                        iSystemcamera
                                                .addCategory("android.intent.category.DEFAULT");
                                        // EXTRA_OUTPUT makes the camera write the full image to
                                        // saveFilePath, so the result needs no returned data.
                                        iSystemcamera.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(
                                                        saveFilePath)));
                                        startActivityForResult(iSystemcamera,
                                                XMgerResultCode.SYSTEM_CAMERA_RESULT_CODE);

                                        break;
                                    case 1:
                                        Intent intent = XMgerImageUtil
                                                .getSystemImageIntent();
                                        startActivityForResult(intent, XMgerResultCode.SYSTEM_PICTURE_BOOK_CODE);
                                        break;
                                    }
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * Returns true only when createNewFile makes a new empty file; an existing file is deleted
     * first, and an IOException yields false with saveFilePath already replaced.
     */
    public boolean createTempImage() {
        boolean created = false;
        try {
            saveFilePath = XMgerConstants.createTempImageFile(".jpg");
            File fSaveImage = new File(saveFilePath);
            if (fSaveImage.exists()) {
                fSaveImage.delete();
            }
            created = fSaveImage.createNewFile();
        } catch (IOException e) {
        }
        return created;
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        switch (requestCode) {
        case XMgerResultCode.SYSTEM_PICTURE_BOOK_CODE:
            // The gallery branch tests for returned data rather than resultCode.
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    ContentResolver resover = this.getContentResolver();
                    // The path is read from column index 1 of the first row that the picked item's
                    // query returns.
                    Cursor cr = resover.query(uri, null, null, null, null);
                    if (cr != null) {
                        cr.moveToFirst();
                        String imgPath = cr.getString(1);
                        cr.close();
                        Bitmap bm = BitmapFactory.decodeFile(imgPath);
                        // If that path cannot be decoded, the image is read through a file
                        // descriptor from the content resolver instead.
                        if (bm == null) {
                            ParcelFileDescriptor input = resover
                                    .openFileDescriptor(uri, "r");
                            FileDescriptor fd = input.getFileDescriptor();
                            bm = BitmapFactory.decodeFileDescriptor(fd, null,
                                    null);
                        }
                        // The bitmap is written to saveFilePath and then recycled, so subclasses
                        // only see the file.
                        XMgerImageUtil.saveBitmap(bm, saveFilePath, true);
                        bm.recycle();
                        this.onImageSelected();
                    }
                } catch (Exception e) {
                    // Any exception here is only logged, and onImageSelected is then not called.
                    e.printStackTrace();
                }
            }
            break;
        case XMgerResultCode.SYSTEM_CAMERA_RESULT_CODE:
            // Only a confirmed capture counts; a cancelled camera leaves the empty temp file and
            // gives no callback.
            if (resultCode == RESULT_OK) {
                this.onImageSelected();
            }
            break;
        }
    }

    /**
     * 当选择图片成功后
     */
    public void onImageSelected() {

    }
}
