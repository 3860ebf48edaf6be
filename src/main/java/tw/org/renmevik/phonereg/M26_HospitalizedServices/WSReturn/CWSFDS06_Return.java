/*
 * Holds a success flag defaulting to "N", a message, and an order array that the constructor
 * leaves null.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WSReturn;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS06_Orders;

public class CWSFDS06_Return {

    public String isSuccess;
    public String Message;

    CWSFDS06_Orders[] theOrders;

    public CWSFDS06_Return() {
        isSuccess = "N";
        Message = "";
    }

}
