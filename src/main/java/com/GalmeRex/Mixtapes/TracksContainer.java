package com.GalmeRex.Mixtapes;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * This fetches an album page with Jsoup and keeps the text of the third "track-td" element and the
 * value attribute of the third "track-check" element. get(2) throws if fewer than three exist. If
 * the page cannot be fetched, both stay null.
 */
public class TracksContainer {
	private String tc_trackTitle;
	private String tc_trackLink;
	private String tc_albumLink;
	private Document html = null;
	
	public TracksContainer(String albumLink){
		this.tc_albumLink = albumLink;
	}
	
	public void parseTracks(){
		try {
            html = Jsoup.connect(tc_albumLink).get();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
		
		tc_trackTitle = html.getElementsByClass("track-td").get(2).text();
		tc_trackLink = html.getElementsByClass("track-check").get(2).attr("value");
	}
	
	public void setTc_trackTitle(String trackTitle){
		this.tc_trackTitle = trackTitle;
	}
	
	public String getTc_trackTitle(){
		return this.tc_trackTitle;
	}
	
	public void setTc_trackLink(String trackLink){
		this.tc_trackLink = trackLink;
	}
	
	public String getTc_trackLink(){
		return this.tc_trackLink;
	}

}
