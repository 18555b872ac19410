/*
 * Holds one news item's title, description, link and time, and formats that time as
 * day/month/year, a fixed French "à", then 24-hour hours:minutes.
 */
package net.jalravan.traderbar.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class News {

	private String title,desc,url;
	private Calendar date;
	/**
	 * Each instance owns its own formatter. SimpleDateFormat keeps mutable state, so one instance
	 * should not format from several threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy à HH:mm");

	public News(String title, String desc, String url, Calendar date) {
		this.title=title;
		this.desc=desc;
		this.url=url;
		this.date=date;
	}
	/**
	 * Wraps the Date in a Calendar with the default time zone and locale.
	 */
	public News(String title, String desc, String url, Date date) {
		this.title=title;
		this.desc=desc;
		this.url=url;
		this.date = Calendar.getInstance();
		this.date.setTime(date);
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public Calendar getDate() {
		return date;
	}
	public String getDateToString() {
		return dateFormat.format(date.getTime());
	}
	public String getDesc() {
		return desc;
	}

}
