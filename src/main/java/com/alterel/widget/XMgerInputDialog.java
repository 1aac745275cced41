/*
 * A title-less dialog with two text fields and a confirm button. A click hides the keyboard for
 * both fields, meets an empty field with a toast and focus on it, and otherwise passes both
 * strings and the dialog itself to the listener. Nothing in this class dismisses the dialog after
 * valid input.
 */
package com.alterel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlerix.app.R;

public class XMgerInputDialog extends Dialog 
{
    private XMgerOnFinishedInputListener inputListener;
    private EditText ed_pwd,ed_pwdAgain;
    private Button btn_confirm;
    private Context context;

    public XMgerInputDialog(Context context,XMgerOnFinishedInputListener inputListener) 
    {
        super(context);
        this.context = context;
        this.inputListener = inputListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature has to be requested before the content view is set, and the views
        // are looked up only after it.
        setContentView(R.layout.xmger_text_input_view);
        initComponent();
    }

    private void initComponent()
    {
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        ed_pwdAgain = (EditText) findViewById(R.id.ed_pwd_regain);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// 隐藏软键盘
            	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ed_pwd.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(ed_pwdAgain.getWindowToken(), 0);
                // 校验输入
                if (checkInput())
                {
                    // 执行监听
                    if (inputListener != null)
                    {
                        inputListener.onFinishedInput(XMgerInputDialog.this,ed_pwd.getText().toString(),ed_pwdAgain.getText().toString());
                    }
                }
            }
        });
    }

    private boolean checkInput() 
    {
        // Fields are checked in order, and the first empty one gets the toast and the focus; both
        // use the same message. Only emptiness is tested: the two strings are not compared, and
        // whitespace counts as input.
        boolean isLegal = false;
        if ("".equals(ed_pwd.getText().toString())) 
        {
        	showToast(R.string.alert_empty_messge_number);
        	ed_pwd.requestFocus();
        } 
        else if ("".equals(ed_pwdAgain.getText().toString())) 
        {
        	showToast(R.string.alert_empty_messge_number);
        	ed_pwdAgain.requestFocus();
        } 
        else 
        {
            isLegal = true;
        }
        return isLegal;
    }

    public interface XMgerOnFinishedInputListener 
    {
        void onFinishedInput(XMgerInputDialog dialog,String password,String regainPassword);
    }
    
    public void showToast(String toast)
    {
    	Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
    
    public void showToast(int res)
    {
    	Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

}
