/*
 * Shows an AlertDialog whose body is a custom inflated layout holding a message text and two
 * buttons, each hidden until its setter is called. The constructor inflates the layout, dims the
 * window behind and hides both buttons. setMessage, setPositiveButton and setNegativeButton each
 * fill one part, make it visible and return the dialog, as setTitle does, so calls can be chained
 * before show.
 */
package com.welrovo.MoForMobile.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welrovo.MoForMobileLib.Activity.R;

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener
{
	private View content;
    private TextView tvMessage;
    private Button btnOK;
    private Button btnCancel;

	public CustomAlertDialog(Context context)
	{
		super(context, R.style.Theme_CustomDialog);

		LayoutInflater li = LayoutInflater.from(context);
		// Inflated with no parent, so the view is attached only by setView at the end of the
		// constructor.
		content = li.inflate(R.layout.custom_alert_dialog, null);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Asks for a light dim of 0.2 behind the dialog; the flag added below turns the dimming
        // on.
        lp.dimAmount = 0.2f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        this.tvMessage = ((TextView)this.content.findViewById(R.id.tvCustomAlertDialogText));
        this.btnOK = ((Button)this.content.findViewById(R.id.bCustomAlertDialogOK));
        this.btnCancel = ((Button)this.content.findViewById(R.id.bCustomAlertDialogCancel));

        // Both buttons start hidden, so a dialog with no button setter called shows only its text.
        this.btnOK.setVisibility(View.GONE);
        this.btnCancel.setVisibility(View.GONE);

        this.setView(content);
	}
	
	public CustomAlertDialog setTitle(String text)
	{
		super.setTitle(text);
		
		return this;
	}
	
	public CustomAlertDialog setMessage(String text)
	{
		this.tvMessage.setText(text);
		this.tvMessage.setVisibility(View.VISIBLE);
	
		return this;
	}

	public CustomAlertDialog setPositiveButton(String text, View.OnClickListener l)
	{
		this.btnOK.setText(text);
		// Clicks go only to the given listener, which must dismiss the dialog itself if that is
		// wanted.
		this.btnOK.setOnClickListener(l);
		this.btnOK.setVisibility(View.VISIBLE);

		return this;
	}

	public CustomAlertDialog setNegativeButton(String text, View.OnClickListener l)
	{
		this.btnCancel.setText(text);
		this.btnCancel.setOnClickListener(l);
		this.btnCancel.setVisibility(View.VISIBLE);

		return this;
	}
	
	@Override
	public void onClick(View v)
	{
		this.dismiss();
	}

	public class Builder extends AlertDialog.Builder
	{
	    public Builder(Context context)
	    {
	        super(context);
	    }
	}
}
