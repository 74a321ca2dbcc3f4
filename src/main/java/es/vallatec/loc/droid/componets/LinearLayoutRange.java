/*
 * A LinearLayout that draws its children and then two blue 6px lines across its first child. That
 * child must be a ListView. The lines sit near one third and two thirds of the list's height and
 * span its middle 80 percent.
 */
package es.vallatec.loc.droid.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LinearLayoutRange extends LinearLayout implements SetLinePaint {
	
	
	private Context mContext;
	final Paint mLinePaint = new Paint();
	
	public LinearLayoutRange(Context context) {		
		super(context);
	}
	
	public LinearLayoutRange(Context context, AttributeSet attrs) {		
		super(context,attrs);
	}

	
	
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// Casting throws if the first child is not a ListView. A list 300 px tall gives 100 here,
		// so the lines fall at y=120 and y=180.
		int heightChild = ((ListView)this.getChildAt(0)).getHeight()/3;
		int weightChild = ((ListView)this.getChildAt(0)).getWidth();
		// Insets both ends by a tenth of the width; a 500 px list gives a line from x=50 to x=450.
		int proportionStart = weightChild/10;
		int proportionEnd = weightChild - proportionStart;
		
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    myPaint.setColor(Color.parseColor("#ff33b5e5"));
	    myPaint.setStrokeWidth(6);
    	canvas.drawLine(proportionStart, heightChild+20, proportionEnd, heightChild+20, myPaint);
    	//Second line near two thirds of the list height
    	canvas.drawLine(proportionStart, (heightChild)+(heightChild)-20, proportionEnd, (heightChild)+(heightChild)-20, myPaint);
		
	};
	
	
}
