/*
 * Groups the captured styles of a form cell: a ViewStyle for the container and TextViewStyles for
 * the key and value labels. Each save method replaces its snapshot only when given a non-null
 * view, so a null argument keeps the earlier snapshot or leaves the getter returning null.
 */
package com.sap.mdk.client.ui.styling;

import android.view.View;
import android.widget.TextView;

public class FormCellStyle {

    protected ViewStyle _viewStyle =  null;
    protected TextViewStyle _keyStyle = null;
    protected TextViewStyle _valueStyle = null;

    /**
     * Each argument may be null, and the matching style then stays null.
     */
    public FormCellStyle(View layout, TextView keyTextView, TextView valueTextView) {
        saveViewStyle(layout);
        saveKeyStyle(keyTextView);
        saveValueStyle(valueTextView);
    }

    public ViewStyle getViewStyle(){
        return _viewStyle;
    }

    public void saveViewStyle(View layout){
        if(layout != null){
            _viewStyle = new ViewStyle(layout);
        }
    }

    public TextViewStyle getKeyStyle(){
        return _keyStyle;
    }

    public void saveKeyStyle(TextView keyTextView){
        if(keyTextView != null){
            _keyStyle = new TextViewStyle(keyTextView);
        }
    }

    public TextViewStyle getValueStyle(){
        return _valueStyle;
    }

    public void saveValueStyle(TextView valueTextView){
        if(valueTextView != null){
            _valueStyle = new TextViewStyle(valueTextView);
        }
    }
}
