/*
 * Holds the String fields of one order. Identifier fields such as idnum and rcfno start empty,
 * while the six fields from nonpork to addrice start as "N".
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CFDS08_FoodOrder {

    public String ABC = "";
    public String idnum = "";
    public String dietid = "";
    public String fablic = "";
    public String rcfno = "";//餐別
    public String nonpork = "N";
    public String nonbeef = "N";
    public String nonmutton = "N";
    public String nonseaf = "N";
    public String nonmilk = "N";
    public String addrice = "N";
}
