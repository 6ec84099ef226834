// Stand-in for the PinView widget (com.chaos.view.PinView): a plain EditText; not the real library.
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {
    public PinView(Context context, AttributeSet attrs) { super(context, attrs); }
}
