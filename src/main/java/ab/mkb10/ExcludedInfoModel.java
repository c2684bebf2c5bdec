package ab.mkb10;

/**
 * One row of DiseaseInfo: what a code excludes and its notes, "" when there is none.
 */
public class ExcludedInfoModel {
    public String excludedInfo;
    public String notes;
}
