/*
 * Base for AsyncTask subclasses that show a spinner progress dialog while they run. The dialog is
 * built in the constructor, shown in onPreExecute and dismissed in onPostExecute. Subclasses that
 * override either hook must call super to keep the dialog shown and closed.
 */
package com.alterel.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class XMgerAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result>
{
	protected Context context;

	private ProgressDialog progressDialog;

	// 构造方法
	public XMgerAsyncTask(Context context, String title, String message)
	{
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key may dismiss the dialog, while a touch outside it does not.
		progressDialog.setCancelable(true);
	}

	public void setTitle(String title)
	{
		progressDialog.setTitle(title);
	}

	public void setMessage(String message)
	{
		progressDialog.setMessage(message);
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.show();
	}

	public void setCancelable(boolean cancel)
	{
		progressDialog.setCancelable(cancel);
	}

	@Override
	protected void onPostExecute(Result result)
	{
		progressDialog.cancel();
		// The dialog is dropped here, so setTitle, setMessage and setCancelable are usable only
		// before the task finishes.
		progressDialog = null;
	}
}
