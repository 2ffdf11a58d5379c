/*
 * Holds the lists of selectable values for profile attributes as Gson parses them from a server
 * response. There is one list of Property per attribute inside Fields, plus the country list and
 * two further top-level lists. Callers reach an attribute's choices through getFields() and the
 * matching Fields getter. Every getter returns the stored list itself, not a copy, so a change a
 * caller makes to it is seen by every other holder of this object.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ProfilePropertyDictionaries {
    private List<Property> locations;
    private List<Property> dateFormat;
    /**
     * Read from the JSON key available_countries. If the key is absent the field stays null, so
     * callers of getAvailableCountries must allow for that.
     */
    @Expose
    @SerializedName("available_countries")
    private PropertyArray availableCountries;

    /**
     * Starts as an empty Fields because Gson builds this class through its no-arg constructor,
     * which runs the initializer. So getFields() is non-null when the response omits fields, but
     * an explicit JSON null replaces it with null.
     */
    @Expose
    private Fields fields = new Fields();

    public List<Property> getLocations() {
        return locations;
    }

    public List<Property> getDateFormat() {
        return dateFormat;
    }

    public Fields getFields() {
        return fields;
    }


    public PropertyArray getAvailableCountries() {
        return availableCountries;
    }

    public static class Fields {
        private List<Property> gender;
        private List<Property> education;
        private List<Property> smoke;
        private List<Property> build;
        @SerializedName("eye_color")
        private List<Property> eyeColor;
        private List<Property> children;
        private List<Property> drink;
        private List<Property> race;
        @SerializedName("hair_color")
        private List<Property> hairColor;
        @SerializedName("sexual_orientation")
        private List<Property> sexualOrientation;
        private List<Property> income;
        private List<Property> weight;
        private List<Property> pierced;
        private List<Property> tattoo;
        /**
         * Filled from the key photoLevel, not naughtyMode. The field can be renamed freely, but
         * changing the annotation changes which JSON key is read.
         */
        @SerializedName("photoLevel")
        private List<Property> naughtyMode;
        private List<Property> height;
        @SerializedName("marital_status")
        private List<Property> maritalStatus;
        private List<Property> religion;
        private List<Property> living;

        public List<Property> getBuild() {
            return build;
        }

        /**
         * Each setter stores the caller's list reference as given, and the matching getter later
         * returns that same list.
         */
        public void setBuild(List<Property> build) {
            this.build = build;
        }

        public List<Property> getChildren() {
            return children;
        }

        public void setChildren(List<Property> children) {
            this.children = children;
        }

        public List<Property> getDrink() {
            return drink;
        }

        public void setDrink(List<Property> drink) {
            this.drink = drink;
        }

        public List<Property> getEducation() {
            return education;
        }

        public void setEducation(List<Property> education) {
            this.education = education;
        }

        public List<Property> getEyeColor() {
            return eyeColor;
        }

        public void setEyeColor(List<Property> eyeColor) {
            this.eyeColor = eyeColor;
        }

        public List<Property> getGender() {
            return gender;
        }

        public void setGender(List<Property> gender) {
            this.gender = gender;
        }

        public List<Property> getHairColor() {
            return hairColor;
        }

        public void setHairColor(List<Property> hairColor) {
            this.hairColor = hairColor;
        }

        public List<Property> getHeight() {
            return height;
        }

        public void setHeight(List<Property> height) {
            this.height = height;
        }

        public List<Property> getIncome() {
            return income;
        }

        public void setIncome(List<Property> income) {
            this.income = income;
        }

        public List<Property> getLiving() {
            return living;
        }

        public void setLiving(List<Property> living) {
            this.living = living;
        }

        public List<Property> getMaritalStatus() {
            return maritalStatus;
        }

        public void setMaritalStatus(List<Property> maritalStatus) {
            this.maritalStatus = maritalStatus;
        }

        public List<Property> getNaughtyMode() {
            return naughtyMode;
        }

        public void setNaughtyMode(List<Property> naughtyMode) {
            this.naughtyMode = naughtyMode;
        }

        public List<Property> getPierced() {
            return pierced;
        }

        public void setPierced(List<Property> pierced) {
            this.pierced = pierced;
        }

        public List<Property> getRace() {
            return race;
        }

        public void setRace(List<Property> race) {
            this.race = race;
        }

        public List<Property> getReligion() {
            return religion;
        }

        public void setReligion(List<Property> religion) {
            this.religion = religion;
        }

        public List<Property> getSexualOrientation() {
            return sexualOrientation;
        }

        public void setSexualOrientation(List<Property> sexualOrientation) {
            this.sexualOrientation = sexualOrientation;
        }

        public List<Property> getSmoke() {
            return smoke;
        }

        public void setSmoke(List<Property> smoke) {
            this.smoke = smoke;
        }

        public List<Property> getTattoo() {
            return tattoo;
        }

        public void setTattoo(List<Property> tattoo) {
            this.tattoo = tattoo;
        }

        public List<Property> getWeight() {
            return weight;
        }

        public void setWeight(List<Property> weight) {
            this.weight = weight;
        }
    }

    /**
     * Concrete subclass of ArrayList<Property>. Gson resolves the element type Property from this
     * supertype, so a JSON array under available_countries becomes a PropertyArray of Property
     * objects.
     */
    public static class PropertyArray extends ArrayList<Property> {
    }
}
