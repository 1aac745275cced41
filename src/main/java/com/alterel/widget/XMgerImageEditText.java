/*
 * An EditText whose right compound drawable works as a checkbox: a touch released on the
 * drawable's area swaps between the two styled drawables, turns off focus in touch mode and
 * reports the new state to the listener. A release anywhere else shows the soft keyboard and makes
 * the field focusable again. Both kinds of release are still passed on to EditText afterwards.
 */
package com.alterel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renlerix.app.R;

public class XMgerImageEditText extends EditText {
	
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private boolean isChecked;//复选框的选中状态
    private XMgerOnCheckedListener checkedListener;
    private Context context;

    public XMgerImageEditText(Context context) 
    {
        this(context,null);
    }

    public XMgerImageEditText(Context context,AttributeSet attrs) 
    {
        //EditText样式，必须有
        this(context,attrs,android.R.attr.editTextStyle);
    }
    
    public XMgerImageEditText(Context context,AttributeSet attrs,int defStyle) 
    {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.XMgerImageEditText);
        // Indexes 0 and 1 follow the attribute order of the styleable. Both attributes must be
        // set, because an unset one gives null and the setBounds calls below would throw.
        checkedDrawable = typedArray.getDrawable(0);
        uncheckedDrawable = typedArray.getDrawable(1);
        typedArray.recycle();//必须回收
        // setCompoundDrawables needs explicit bounds; both images are made square from their
        // intrinsic width, and the unchecked one is shown first.
        uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getIntrinsicWidth(),uncheckedDrawable.getIntrinsicWidth());
        checkedDrawable.setBounds(0, 0, checkedDrawable.getIntrinsicWidth(), checkedDrawable.getIntrinsicWidth());
        setCompoundDrawables(null, null, uncheckedDrawable, null);
    }

    // 复选框中打钩
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (event.getAction() == MotionEvent.ACTION_UP) 
        {
            // The band between the total and the plain right padding is the drawable plus its gap
            // to the text, so only releases there toggle.
            if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) 
            {
                isChecked = isChecked ? false : true;
                if (isChecked) 
                {
                    setCompoundDrawables(null, null, checkedDrawable, null);
                } 
                else 
                {
                	setCompoundDrawables(null, null, uncheckedDrawable, null);
                }
                // 限制 EditText 焦点状态
                setFocusableInTouchMode(false);
                // 回调接口
                if (checkedListener != null) 
                {
                    checkedListener.onCheckedChanged(this,isChecked);
                }
            } 
            else 
            {
            	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
                // 获取 EditText 焦点
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }

        return super.onTouchEvent(event);
    }

    public boolean isChecked() 
    {
        return isChecked;
    }

    public void setOnCheckedListener(XMgerOnCheckedListener checkedListener) 
    {
        this.checkedListener = checkedListener;
    }

    public interface XMgerOnCheckedListener 
    {
        void onCheckedChanged(EditText editText,boolean isChecked);
    }
}
