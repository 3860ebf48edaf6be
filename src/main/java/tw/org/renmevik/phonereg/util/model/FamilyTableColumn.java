/*
 * Gives each Family table column the exact name it has in the database, returned by getName. The
 * constant's own name differs in case and spelling, so SQL must use getName.
 */
package tw.org.renmevik.phonereg.util.model;

/**
 * Column names of the Family table (see CDatabaseV2.createTable_FAMILY).
 */
public enum FamilyTableColumn {
    ROW_ID("_id"),
    NAME("Name"),
    BIRTHDAY("Birthday"),
    ID("Id"),
    ACCOUNT("Account"),
    BANK_NAME("BankName"),
    IDTYPE("IdType"),
    PUSH("Push"),
    PATIENT_NUMBER("Patnumber");

    private final String name;

    FamilyTableColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
