package com.renrilia.auon;

/**
 * One client company: its code, service address, announcement captions, the logic variant of each
 * module and its certificate options. The service address can be pointed elsewhere with the system
 * property auon.apiUrl (e.g. http://127.0.0.1:8089/).
 */
public class Client {
    public String clientCode;
    public String apiUrl;
    public String announcementTitle;
    public String announcementTitleAR;
    public int businessLogic;
    public int leaveLogic;
    public int payslipLogic;
    public boolean isDeliveryEmailableVisible;
    public String[] serviceTypesArray;
    public String[] deliveryMethodsArray;
    public String[] deliveryMethodsEnglishArray;
    // The 8th argument is isDeliveryEmailableVisible (true only for SWI018); this last flag is read nowhere.
    public boolean isActive;

    public Client(String clientCode, String apiUrl, String announcementTitle, String announcementTitleAR,
                  int businessLogic, int leaveLogic, int payslipLogic, boolean isDeliveryEmailableVisible,
                  String[] serviceTypesArray, String[] deliveryMethodsArray, String[] deliveryMethodsEnglishArray,
                  boolean isActive) {
        this.clientCode = clientCode;
        this.apiUrl = System.getProperty("auon.apiUrl", apiUrl);
        this.announcementTitle = announcementTitle;
        this.announcementTitleAR = announcementTitleAR;
        this.businessLogic = businessLogic;
        this.leaveLogic = leaveLogic;
        this.payslipLogic = payslipLogic;
        this.isDeliveryEmailableVisible = isDeliveryEmailableVisible;
        this.serviceTypesArray = serviceTypesArray;
        this.deliveryMethodsArray = deliveryMethodsArray;
        this.deliveryMethodsEnglishArray = deliveryMethodsEnglishArray;
        this.isActive = isActive;
    }
}
