/*
 * A titled numeric field inflated from glu_input_view and set up from XML attributes for title,
 * initial value, hint and clickability. Edits pass through DecimalDigitsInputFilter, which judges
 * each one by the text already present, and setCanEdit toggles whether the field can take focus.
 */
package com.calnofen.patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnofen.patient.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GluInputView extends RelativeLayout{
    private TextView titleText;
    private EditText inputText;

    public GluInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.glu_input_view, this);
        titleText = findViewById(com.landetia.dutils.R.id.title_txt);
        inputText = findViewById(R.id.input_txt);
        InputFilter[] filters = {new DecimalDigitsInputFilter(5, 1)};
        inputText.setFilters(filters);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.landetia.dutils.R.styleable.GluInputView);
        String titleTxt = typedArray.getString(com.landetia.dutils.R.styleable.GluInputView_gluTitle);
        String inputTxt = typedArray.getString(com.landetia.dutils.R.styleable.GluInputView_gluValue);
        titleText.setText(titleTxt);
        inputText.setText(inputTxt);
        inputText.setHint(typedArray.getString(com.landetia.dutils.R.styleable.GluInputView_gluHint));
        // gluCanInput defaults to false and only sets clickability; focus, and so typing, is
        // handled by setCanEdit.
        boolean canInput = typedArray.getBoolean(com.landetia.dutils.R.styleable.GluInputView_gluCanInput, false);
        if (!canInput) {
            inputText.setClickable(false);
        } else {
            inputText.setClickable(true);
        }
        typedArray.recycle();
    }

    public void setInputHint(String hintTxt) {
        inputText.setHint(hintTxt);
    }

    public String getInputTxt() {
        return inputText.getText().toString();
    }

    public void setInputText(String txt) {
        inputText.setText(txt);
    }

    public void setCanEdit(Boolean canEdit) {
        if (canEdit) {
            setCanEdit();
        } else {
            setCanNotEditNoClick();
        }
    }

    private void setCanNotEditNoClick() {
        inputText.setFocusable(false);
        inputText.setFocusableInTouchMode(false);
        inputText.setOnClickListener(null);
    }

    private void setCanEdit() {
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
    }

    // 限制整数位数与小数位数
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;
        public DecimalDigitsInputFilter(int digits, int decimalDigits) {
            // With 5 and 1 this tests the text before the edit for up to four digits plus an
            // optional dot, or a lone dot, or empty; so 1234 may become 12345 and 12. may become
            // 12.3, but 12345 and 12.3 accept no more.
            mPattern=Pattern.compile("[0-9]{0,"+(digits-1)+"}+((\\.[0-9]{0,"+(decimalDigits-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches()){
                // An empty result drops the inserted characters; a deletion has an empty source
                // anyway, so deleting still works.
                return "";
            }else if(source.toString().equals(".")&&dstart==0){
                // A dot typed at position zero becomes 0., so a dot typed before 5 gives 0.5.
                return "0.";
            }else{
                return null;
            }
        }
    }
}
