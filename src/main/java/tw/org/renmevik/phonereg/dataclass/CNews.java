/*
 * Fetches news through CCallWebServices and copies its error ID and message into static fields.
 * Those fields are shared by all callers and overwritten by each call, so read them right after
 * getNews.
 */
package tw.org.renmevik.phonereg.dataclass;

import tw.org.renmevik.phonereg.CCallWebServices;

public class CNews {

    public String newsID;
    public String title;

    public static CNews[] getNews(String uuid,  String ip){
        CCallWebServices callWebServices = new CCallWebServices();
        CNews[] news = null;
        news = callWebServices.getNews(uuid, ip);

        strErrorID = callWebServices.strErrorID;
        strErrMsg = callWebServices.strErrMsg;

        return news;
    }

    public static String strErrMsg;
    public  static  String strErrorID;


}
