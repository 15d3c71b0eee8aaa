package app.im.module;

/**
 * A country and its calling code, for the country picker.
 */
public class CountryModel {
    private final String countryName;
    private final String countryNumber;
    private String countryNamePinYin;
    /**
     * The index letter the entry is listed under; "#" when the name has no pinyin.
     */
    private String countryNameFirstLetter;

    public CountryModel(String countryName, String countryNumber) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public String getCountryNamePinYin() {
        return countryNamePinYin;
    }

    public void setCountryNamePinYin(String countryNamePinYin) {
        this.countryNamePinYin = countryNamePinYin;
    }

    public String getCountryNameFirstLetter() {
        return countryNameFirstLetter;
    }

    public void setCountryNameFirstLetter(String countryNameFirstLetter) {
        this.countryNameFirstLetter = countryNameFirstLetter;
    }
}
