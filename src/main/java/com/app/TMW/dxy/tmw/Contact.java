/*
 * Holds one contact's phone, fax, email, web address, messages and the ids that link it to a
 * company address and a dispatcher. Each private field is reached only through its own getter and
 * setter, which store and return the value as given, with no checks or conversion. Nothing here
 * fills a field, so a new instance returns null for every string and 0 for both int ids until the
 * setters run.
 */
package com.app.TMW.dxy.tmw;

public class Contact {

    private String faxExtension;
    private String phone;
    private String phoneExtension;
    /**
     * As an int, an id that was never set reads back as 0, so 0 cannot be told apart from an id
     * that is missing.
     */
    private int contactId;
    private String fax;
    private String email;
    private int companyAddressId;
    private String name;
    /**
     * Kept as text, unlike the two int ids, so whatever string the setter gets comes back
     * unchanged.
     */
    private String dispatcherId;
    private String url;
    private String messages;

    public void setFaxExtension(String faxExtension){
        this.faxExtension = faxExtension;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setPhoneExtension(String phoneExtension){
        this.phoneExtension = phoneExtension;
    }

    public void setContactId(int contactId){
        this.contactId = contactId;
    }

    public void setFax(String fax){
        this.fax = fax;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public void setCompanyAddressId(int companyAddressId){
        this.companyAddressId = companyAddressId;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setDispatcherId(String dispatcherId){
        this.dispatcherId = dispatcherId;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setMessages(String messages){ this.messages = messages; }

    public String getFaxExtension(){
        return faxExtension;
    }

    public String getPhone(){
        return phone;
    }

    public String getPhoneExtension(){
        return phoneExtension;
    }

    public int getContactId(){
        return contactId;
    }

    public String getFax(){
        return fax;
    }

    public String getEmail(){
        return email;
    }

    public int getCompanyAddressId(){
        return companyAddressId;
    }

    public String getName(){
        return name;
    }

    public String getDispatcherId(){
        return dispatcherId;
    }

    public String getUrl(){
        return url;
    }

    public String getMessages(){ return messages; }
}
