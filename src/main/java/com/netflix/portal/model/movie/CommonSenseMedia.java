/*
 * Carries a parental-guidance review as text notes and Integer scores. Six topics pair a note with
 * an alert number: consumerism, dat, language, sexual content, social behavior and violence. An
 * age recommendation has its explanation, and greenBeginsAge and redEndsAge give an age range.
 * Free text also covers reviewer, verdict, parents' summary, other choices and a link. Each field
 * is a plain bean property with no checks, so any of them may be null. messageAlert is the only
 * alert with no matching note.
 */
package com.netflix.portal.model.movie;

public class CommonSenseMedia {

    /**
     * Free-text fields; none are validated, trimmed or required, and link is stored exactly as
     * given.
     */
    private String ageExplanation, consumerism, dat, isItAnyGood, languageNote, link, otherChoices, parentsNeedToKnow, reviewerName, sexualContent, socialBehavior, violenceNote;
    /**
     * Boxed so that a missing value stays null rather than becoming 0; unboxing an unset one
     * throws a NullPointerException. Nothing here checks that greenBeginsAge is below redEndsAge
     * or that alerts fall in any range.
     */
    private Integer ageRecommendation, consumerismAlert, datAlert, greenBeginsAge, languageAlert, messageAlert, redEndsAge, sexualContentAlert, socialBehaviorAlert, violenceAlert;

    public String getAgeExplanation() {
        return ageExplanation;
    }

    public Integer getAgeRecommendation() {
        return ageRecommendation;
    }

    public String getConsumerism() {
        return consumerism;
    }

    public Integer getConsumerismAlert() {
        return consumerismAlert;
    }

    public String getDat() {
        return dat;
    }

    public Integer getDatAlert() {
        return datAlert;
    }

    public Integer getGreenBeginsAge() {
        return greenBeginsAge;
    }

    /**
     * Named getIsItAnyGood, so bean tools see the property as isItAnyGood, matching setIsItAnyGood
     * below.
     */
    public String getIsItAnyGood() {
        return isItAnyGood;
    }

    public Integer getLanguageAlert() {
        return languageAlert;
    }

    public String getLanguageNote() {
        return languageNote;
    }

    /**
     * The only alert with no text field beside it.
     */
    public Integer getMessageAlert() {
        return messageAlert;
    }

    public String getOtherChoices() {
        return otherChoices;
    }

    public String getParentsNeedToKnow() {
        return parentsNeedToKnow;
    }

    /**
     * Read with greenBeginsAge as a range; the two are set independently.
     */
    public Integer getRedEndsAge() {
        return redEndsAge;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public String getSexualContent() {
        return sexualContent;
    }

    public Integer getSexualContentAlert() {
        return sexualContentAlert;
    }

    public String getSocialBehavior() {
        return socialBehavior;
    }

    public Integer getSocialBehaviorAlert() {
        return socialBehaviorAlert;
    }

    public Integer getViolenceAlert() {
        return violenceAlert;
    }

    public String getViolenceNote() {
        return violenceNote;
    }
    
    public String getLink() {
        return link;
    }

    public void setAgeExplanation(String ageExplanation) {
        this.ageExplanation = ageExplanation;
    }

    public void setAgeRecommendation(Integer ageRecommendation) {
        this.ageRecommendation = ageRecommendation;
    }

    public void setConsumerism(String consumerism) {
        this.consumerism = consumerism;
    }

    public void setConsumerismAlert(Integer consumerismAlert) {
        this.consumerismAlert = consumerismAlert;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public void setDatAlert(Integer datAlert) {
        this.datAlert = datAlert;
    }

    public void setGreenBeginsAge(Integer greenBeginsAge) {
        this.greenBeginsAge = greenBeginsAge;
    }

    public void setIsItAnyGood(String isItAnyGood) {
        this.isItAnyGood = isItAnyGood;
    }

    public void setLanguageAlert(Integer languageAlert) {
        this.languageAlert = languageAlert;
    }

    public void setLanguageNote(String languageNote) {
        this.languageNote = languageNote;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessageAlert(Integer messageAlert) {
        this.messageAlert = messageAlert;
    }

    public void setOtherChoices(String otherChoices) {
        this.otherChoices = otherChoices;
    }

    public void setParentsNeedToKnow(String parentsNeedToKnow) {
        this.parentsNeedToKnow = parentsNeedToKnow;
    }

    public void setRedEndsAge(Integer redEndsAge) {
        this.redEndsAge = redEndsAge;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public void setSexualContent(String sexualContent) {
        this.sexualContent = sexualContent;
    }

    public void setSexualContentAlert(Integer sexualContentAlert) {
        this.sexualContentAlert = sexualContentAlert;
    }

    public void setSocialBehavior(String socialBehavior) {
        this.socialBehavior = socialBehavior;
    }

    public void setSocialBehaviorAlert(Integer socialBehaviorAlert) {
        this.socialBehaviorAlert = socialBehaviorAlert;
    }

    public void setViolenceAlert(Integer violenceAlert) {
        this.violenceAlert = violenceAlert;
    }

    public void setViolenceNote(String violenceNote) {
        this.violenceNote = violenceNote;
    }



}
