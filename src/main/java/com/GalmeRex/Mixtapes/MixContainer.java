package com.GalmeRex.Mixtapes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Collects MixtapeItems scraped from livemixtapes.com listing pages.
 */
public class MixContainer {
    private String url;
    private int _itemCount = 0;
    private List<MixtapeItem> _itemList;
    private Document html = null;
    private int page;

    private String mc_Dj;
    private String mc_Title;
    private String mc_ImgLink;
    private String mc_mixLink;


    public MixContainer() {
        _itemList = new Vector<MixtapeItem>();
    }

    //    Function to add MixtapeItem to our list
    public int additem(MixtapeItem item) {
        _itemList.add(item);
        // Counts only additem calls; extractItems adds directly, so getItemCount reads the list
        // size.
        _itemCount++;
        return _itemCount;
    }

    //    Function to retrieve certain item from the list
    public MixtapeItem getItem(int location) {
        return _itemList.get(location);
    }


    //    Drops the item list
    public void cleaAllItems() {
        // Leaves an empty list, as a new container has.
        _itemList = new Vector<MixtapeItem>();
        _itemCount = 0;
    }

    public List<MixtapeItem> getAllItem() {
        return _itemList;
    }

    //    Returns Number of Items within the list
    public int getItemCount() {
        return _itemList.size();
    }

    //    Fetches the listing page HTML with Jsoup
    public void parseMixtape(String s, int search) throws IOException {

        // Null s gives the plain listing; search 1 queries by artist, any other value by keyword.
        // page must be set first.
        if (s == null) {
            url = "http://www.livemixtapes.com/main.php?l=32&p=" + page;
        } else {
            //    Encode spaces in string properly
            try {
                // Form encoding, e.g. "big sean" becomes "big+sean".
                s = URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (search == 1) {
                url = "http://www.livemixtapes.com/main.php?l=32&artist=" + s + "&p=" + page;

            } else {
                url = "http://www.livemixtapes.com/main.php?l=32&search=" + s + "&p=" + page;
            }

        }


        try {
            html = Jsoup.connect(url).get();

        } catch (IOException e) {
            e.printStackTrace();
            // A page that can't be fetched is the caller's error, not the last page again.
            throw e;
        }
    }

    public void updateList(int position, String search, int type) throws IOException {

        // Set before parseMixtape, which builds the URL from page.
        this.page = position;

        try {
            parseMixtape(search, type);

        } catch (Exception e) {
            throw e;
        }

        try {
            // Appends to the existing list, so successive pages accumulate.
            extractItems();

        } catch (IndexOutOfBoundsException e) {

        }
    }

    //Takes the html code from parseMixtape() and organizes the extracted data into MixtapeItems within the list
    public void extractItems() {

        //Each mixtape sits in a mixtape_container element
        Elements EntryData = html.getElementsByClass("mixtape_container");

        for (int j = 0; j < EntryData.size(); j++) {
            MixtapeItem _item = new MixtapeItem();
//            extracts the DJ data from the mixtape container
            mc_Dj = EntryData.get(j).getElementsByClass("mixtape_djs").first().text();
//            extracts the mixtape title from the mixtape container
            mc_Title = EntryData.get(j).getElementsByClass("mixtape_title").first().text();
//            extracts img source from the mixtape container
            mc_ImgLink = EntryData.get(j).select("img[src]").first().attr("src");
            // First link inside the title element; absolute links are kept as they are.
            String checker = EntryData.get(j).getElementsByClass("mixtape_title").first().select("a[href]").first().attr("href");
//         Absolute links are kept, relative ones get the site host prepended
            if(checker.contains("http")){
                mc_mixLink=checker;
            }

            else{
            //        extracts the mixtape link from the mixtape container
                mc_mixLink = "http://www.livemixtapes.com" + EntryData.get(j).getElementsByClass("mixtape_title").first().select("a[href]").first().attr("href");}

//            Sets each extracted value on the MixtapeItem
            _item.set_Dj(mc_Dj);
            _item.set_title(mc_Title);
            _item.set_Image_Link(mc_ImgLink);
            _item.set_mix_Link(mc_mixLink);
//            Adds each MixtapeItem into our list
            _itemList.add(_item);
        }
    }
}
