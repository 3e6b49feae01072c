/*
 * Forwards a purchase broadcast to PaymentMainActivity. Only when item id, name, price and icon
 * are all present does it copy them, with the optional package name, into a new intent and start
 * the payment screen.
 */
package com.zenreren.paymentprocessing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {
		if(i.hasExtra("ITEMID")&&i.hasExtra("ITEMNAME")&&i.hasExtra("PRICE")&&i.hasExtra("ITEMICON")) {			
			Intent in=new Intent(context,PaymentMainActivity.class);
			String itemid,itemname,itemicon,packageName;
			double price;
			itemid=i.getStringExtra("ITEMID");
			itemname=i.getStringExtra("ITEMNAME");
			price=i.getDoubleExtra("PRICE", 0);
			itemicon=i.getStringExtra("ITEMICON");
			packageName=i.getStringExtra("PACKAGE");
			in.putExtra("ITEMID", itemid);
			in.putExtra("ITEMNAME", itemname);
			in.putExtra("PRICE", price);
			in.putExtra("ITEMICON",itemicon);
			in.putExtra("PACKAGE",packageName);
			// A receiver has no activity task of its own, so the payment screen must start in a
			// new task.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(in);
		}
	}
}
