/*
 * Shows an animated loading screen and runs one background job through a wrapped AsyncTask. Each
 * AsyncTask callback forwards to a method of the same name here. Subclasses therefore implement
 * doInBackground and override the rest without subclassing AsyncTask, and startLoadingTask starts
 * the job.
 */
package com.alterel.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.renlerix.app.R;

public abstract class XMgerLoadingActivity<Params, Progress, Result> extends
        XMgerBaseActivity {
    /**
     * The window flag and content view are set before super.onCreate, and the frame animation
     * starts at once.
     */
    protected void onCreate(Bundle savedInstanceState) {

        // 设置沉浸式状态栏
        setImersiveExpersive(this);

        setContentView(R.layout.xmger_loading_view);
        ImageView imageView = (ImageView) findViewById(R.id.iv_loading1);
        // The ImageView's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        // 执行动画，开始启用动画
        animationDrawable.start();
        super.onCreate(savedInstanceState);
    }

    /**
     * One instance is created with the activity; AsyncTask throws IllegalStateException on a
     * second execute, so startLoadingTask works once per activity instance.
     */
    private AsyncTask<Params, Progress, Result> loadingTask =
            new AsyncTask<Params, Progress, Result>() {

                @Override
                protected void onPostExecute(Result result) {
                    XMgerLoadingActivity.this.onPostExecute(result);
                }

                @Override
                protected Result doInBackground(Params... params) {
                    return XMgerLoadingActivity.this.doInBackground(params);
                }

                @Override
                protected void onPreExecute() {
                    XMgerLoadingActivity.this.onPreExecute();
                }

                @Override
                protected void onCancelled() {
                    XMgerLoadingActivity.this.onCancelled();
                }

                @Override
                protected void onCancelled(Result result) {
                    XMgerLoadingActivity.this.onCancelled(result);
                }

                @Override
                protected void onProgressUpdate(Progress... values) {
                    XMgerLoadingActivity.this.onProgressUpdate(values);
                }
            };

    /**
     * 后台执行加载数据操作
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * 在doInBackground执行之后执行
     */
    protected void onPostExecute(Result result) {

    }

    /**
     * 在doInBackground执行之前执行
     */
    protected void onPreExecute() {

    }

    /**
     * 在doInBackground取消后执行
     */
    protected void onCancelled() {

    }

    /**
     * 在doInBackground取消后执行
     */
    protected void onCancelled(Result result) {

    }

    /**
     * progressBar进度条更新
     */
    protected void onProgressUpdate(Progress... values) {

    }

    /**
     * 执行加载任务
     */
    protected void startLoadingTask(Params... params) {
        // Passes the parameters through unchanged to doInBackground on AsyncTask's default
        // executor.
        loadingTask.execute(params);
    }
}
