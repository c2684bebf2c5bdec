package ab.mkb10;

/**
 * One row of VDisease: a class, a section, a code or a subcode of ICD-10.
 */
public class MKBModel {
    public String code;
    public String name;
    public int docid;
    public int diseaseID;
    public int parentID;
    // The diseaseID of the row's class.
    public int hasInfo;
    // The diseaseID of the row's section.
    public int razdel;
}
