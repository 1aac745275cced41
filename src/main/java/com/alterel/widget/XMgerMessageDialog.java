/*
 * Two-button message dialog built from a layout with a title, a message, an optional edit box and
 * left and right buttons. The view fields stay null until onCreate runs, which happens on the
 * first show(), so the setters that touch views must be called after show(). show() sizes the
 * window to 90% of the screen width before displaying it. A button click calls the matching
 * listener method and then dismisses the dialog. The right button is disabled while the edit box
 * is empty.
 */
package com.alterel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerix.app.R;

/**
 * 自定义弹出窗口
 */

public class XMgerMessageDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept only so that show() can reach the window service and read the screen width.
	 */
	private Context m_context = null ;
	
	private DialogClickListener dialogClickListener = null ;
	
	private TextView title = null ; //对话框标题
	
	private View center_line = null ; //中间分割线
	
	private TextView message = null ;  //对话框内容
	
	private EditText edit_message = null ;
	
	private Button left_but = null ; //左边按钮
	
	private Button right_but = null ;//右边按钮
	
	
	public XMgerMessageDialog( Context context ){
		super( context, R.style.xmger_dialog_theme ) ;
		this.m_context = context ;	
	}

	
	
	/**
	 * 设置按钮的点击事件
	 */
	public void setOnDialogClick( DialogClickListener dialogClickListener ){	
		this.dialogClickListener = dialogClickListener ;
	}
	
	/**
	 * 设置左边按钮不可见
	 */
	public void setLeftButHide(){
		// Throws if called before show(), because left_but is assigned in onCreate.
		left_but.setVisibility( View.GONE ) ;
		// The divider sits between the two buttons, so hiding either button also hides it.
		center_line.setVisibility( View.GONE ) ;
	}
	
	/**
	 * 设置右边按钮不可见
	 */
	public void setRightButHide(){
		right_but.setVisibility( View.GONE ) ;
		center_line.setVisibility( View.GONE ) ;
	}
	
	
	/**
	 * 隐藏对话框文本内容，显示对话框中输入框
	 */
	public void setEditMessageVisible(){
		// Swaps the static text for the edit box; getEditMessage reads from that box.
		message.setVisibility( View.GONE ) ;
		edit_message.setVisibility( View.VISIBLE ) ;
	}
	
	
	/**
	 * 获取输入框中的内容
	 */
	public String getEditMessage(){
		// Returns the box's current text as a String, or null when getText() returns null.
		return edit_message.getText() != null ? edit_message.getText().toString() : null ;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every view looked up below comes from this layout, so the ids must exist in
		// dialog_layout_container.
		setContentView( R.layout.dialog_layout_container ) ; //设置自定义对话框布局
		
		title = (TextView) findViewById( R.id.dialog_title ) ; 
		message = (TextView) findViewById( R.id.dialog_msg ) ; 
		
		left_but = (Button) findViewById( R.id.dialog_left_but ) ; 
		right_but = (Button) findViewById( R.id.dialog_right_but ) ; 
		center_line = findViewById( R.id.dialog_center_line ) ;
		
		edit_message = (EditText) findViewById( R.id.dialog_edit_msg ) ;
		
		
		left_but.setOnClickListener( this ) ;
		right_but.setOnClickListener( this ) ;
		// From here on, each edit changes whether the right button is enabled.
		edit_message.addTextChangedListener( mTextWatcher ) ;

	}
	

	
	/**
	 * 隐藏标题
	 */
	public void setNotitle(){
		title.setVisibility( View.GONE ) ;
	}
	
	
	 /**
     * 设置标题
     */
    public void setTitle( String title ) {
    	// The title is made visible even when the string is empty, so a title hidden by setNotitle
    	// comes back.
    	this.title.setVisibility( View.VISIBLE ) ;
    	// An empty string keeps whatever text the title already shows.
    	if( title.length() > 0 ){
    		this.title.setText( title ) ;
    	}
    }
	
    /**
     * 设置对话框内容
     */
    public void setMessage( String msg ){
    	// An empty msg leaves the previous message text in place.
    	if( msg.length() > 0 ){
    		this.message.setText( msg ) ;
    	}
    }
    
    /**
     * 设置左边按钮的内容
     */
    public void setLeftButText( String text ){
    	this.left_but.setVisibility( View.VISIBLE ) ;
    	this.left_but.setText( text ) ;
    }
    
    
    /**
     * 设置右边按钮内容
     */
    public void setRightButText( String text ){
    	this.right_but.setVisibility( View.VISIBLE ) ;
    	this.right_but.setText( text ) ;
    }
    

    
    
	@Override
	public void show() {
		try {
			WindowManager wm = ( WindowManager ) m_context.getSystemService( Context.WINDOW_SERVICE ) ;
			Display display = wm.getDefaultDisplay() ;
			WindowManager.LayoutParams lp = getWindow().getAttributes() ;
			// Integer arithmetic: a 1080 px wide display gives a dialog width of 1080 * 9 / 10 =
			// 972 px.
			lp.width = display.getWidth() * 9 / 10 ;
			getWindow().setAttributes( lp ) ;
			// Any failure while sizing or showing is swallowed, so the dialog may simply not
			// appear.
			super.show();
		} catch ( Exception e ) {
		}

	}
  
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.dialog_left_but:
			if( dialogClickListener != null ){
				dialogClickListener.onLeftClick(); 	
			}

			// Dismisses after the listener runs, so the listener can still read getEditMessage().
			this.dismiss();
			break;
		case R.id.dialog_right_but:
			if( dialogClickListener != null ){
				dialogClickListener.onRightClick(); 	
			}
			// Dismisses for the right button as well, after onRightClick.
			this.dismiss(); 
		default:
			break;
		}		
	}
   

	/**
	 * Dialog的点击事件
	 */
	public interface DialogClickListener {
		public void onLeftClick() ;   //左边按钮的点击事件
		
		public void onRightClick() ;  //右边按钮的点击事件
	}
	
	
	
	/**
	 * 编辑框输入时改变EditText内容事件
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		// Holds the latest text reported by onTextChanged; afterTextChanged reads it.
		private CharSequence content;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//记录EditText中的内容
			content = s;
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}


		@Override
		public void afterTextChanged(Editable s) {
			//EditText中的内容改变之后
			if (content == null || content.length() == 0) {
				setRightBtnEnable(false);
			} else {
				setRightBtnEnable(true);
			}
		}
    };
	
    
    /**
     * 设置右边按钮使能
     */
    public void setRightBtnEnable(Boolean bool) {
		// Needs onCreate to have run, because right_but is null until then.
		right_but.setEnabled(bool);
	}
	
}
