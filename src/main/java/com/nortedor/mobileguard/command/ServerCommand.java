/*
 * Defines the numeric codes, as short compile-time constants, that name the kinds of message
 * exchanged with the server; the class holds no state and cannot be instantiated. Callers use a
 * code by name, and because each constant is a static final primitive set from a constant
 * expression, the Java compiler copies its value into the calling class. Declaration order does
 * not follow numeric order, and decimal and hexadecimal literals are mixed, so a value has to be
 * read from its own declaration rather than inferred from its position.
 */
package com.nortedor.mobileguard.command;

// Command codes exchanged with the server
public final class ServerCommand {

    /**
     * Values are not assigned in declaration order: IDENTIFY is 0, KEEPALIVE 1 and SETASSIGNMENT
     * 2, while ASSIGNUSER and UNASSIGNUSER, declared between them, take 7 and 8. A changed value
     * reaches only the classes that are recompiled, since the constant is inlined. If two of these
     * codes appear as case labels in one switch, equal values would not compile.
     */
    public static final short IDENTIFY = 0;
    public static final short KEEPALIVE = 1;
    public static final short ASSIGNUSER = 7;
    public static final short UNASSIGNUSER = 8;
    public static final short SETASSIGNMENT = 2;
    public static final short RESET = 3;
    public static final short SETSERVERTIME = 4;
    public static final short STARTUSERSHIFT = 21;
    public static final short SETGPSLOCATION = 23;
    public static final short GETPARAMETERS = 24;
    public static final short SETPARAMETERS = 25;
    public static final short SENDDEVICECOMMAND = 26;
    /**
     * 32767 is Short.MAX_VALUE, the largest value a short can hold, and stands far above every
     * other code in this class, whose next highest value is 344 (GETPTTCHANNELHISTORY).
     */
    public static final short TEST = 32767;

    /**
     * STARTROUND is 15 and ENDROUND 16, yet the end code is declared first. The same reversed
     * order appears for the user post pair (45, 46), the task step pair (57, 58) and the task pair
     * (55, 56).
     */
    public static final short SENDTAG = 17;
    public static final short SENDEXTERNALEVENT = 19;
    public static final short ENDROUND = 16;
    public static final short STARTROUND = 15;
    public static final short NOTIFYROUNDENDED = 37;
    public static final short TRYSTARTROUNDWITHUSER = 36;
    public static final short ENDUSERPOST = 46;
    public static final short STARTUSERPOST = 45;
    public static final short ENDUSERPAUSE = 48;
    /**
     * At 150 this pause code is far from ENDUSERPAUSE at 48, so neither pause code can be derived
     * from the other by adding or subtracting one.
     */
    public static final short STARTUSERPAUSE_3 = 150;
    public static final short STARTUSERROTATE = 49;
    public static final short ENDUSERSHIFT_2 = 50;
    public static final short GETUSERSHIFT_3 = 51;
    /**
     * The three task proposal codes occupy 52, 53 and 54 but are declared in descending order:
     * CANCELUSERTASKPROPOSAL 54, SENDTASKPROPOSALRESPONSE 53, TRYUSERTASKASSIGNMENT 52.
     */
    public static final short CANCELUSERTASKPROPOSAL = 54;
    public static final short SENDTASKPROPOSALRESPONSE = 53;
    public static final short TRYUSERTASKASSIGNMENT = 52;
    public static final short ENDTASKSTEP = 58;
    public static final short STARTTASKSTEP = 57;
    public static final short ENDTASK = 56;
    public static final short STARTTASK = 55;
    public static final short ADDTAG = 28;
    /**
     * A numeric suffix such as _4 or _2 is part of the identifier and does not follow from the
     * value; DECLAREROUNDINCIDENT_4 is simply 59.
     */
    public static final short DECLAREROUNDINCIDENT_4 = 59;
    /**
     * Lookups often come as a list code, a single-detail code and a plural details code whose
     * values are not neighbours: GETROUNDINCIDENTS_2 is 91, GETROUNDINCIDENTDETAIL 98 and
     * GETROUNDINCIDENTSDETAILS_2 141.
     */
    public static final short GETROUNDINCIDENTSDETAILS_2 = 141;
    public static final short GETROUNDINCIDENTDETAIL = 98;
    public static final short GETROUNDINCIDENTS_2 = 91;
    public static final short GETSTATISTICS = 95;
    public static final short SENDTAGREPORT_2 = 61;
    public static final short GETAWSTOKEN = 60;
    public static final short GETMATERIALSTRIPSDETAILS = 63;
    public static final short GETMATERIALSTRIPS = 62;
    public static final short ENDMATERIALUSE = 65;
    public static final short STARTMATERIALUSE = 64;
    /**
     * Together with the codes above, values 52 through 79 are all taken without a gap, though
     * pairs such as 66 and 67 are declared in swapped order.
     */
    public static final short SETLONEWORKERSTATUS = 67;
    public static final short NOTIFYNEWMESSAGE = 66;
    public static final short LWACKNOWLEDGMENT = 68;
    public static final short STARTLWPTEST = 69;
    public static final short ENDLWPTEST = 70;
    public static final short REQUESTINFO = 71;
    public static final short NOTIFYPARAMETERSUPDATE = 72;
    public static final short SETTIMERPROTECTIONSTATE = 73;
    public static final short CANCELLWALARM = 74;
    public static final short RAISELWALARM = 75;
    public static final short GETASSIGNEDGUARDROOMS = 76;
    public static final short ASSIGNTOGUARDROOM = 77;
    public static final short TRYFIELDCHECKASSIGNMENT = 78;
    public static final short GETNEWPOSTORDERS = 79;

    /**
     * No constant in this class holds 80 or 82, but any new value must still be checked against
     * every literal here, the hexadecimal ones included.
     */
    public static final short GETUNREADMESSAGES = 81;
    public static final short GETUSERRIGHTS = 83;
    /**
     * The initial and regular scheduled event lookups are separate codes, 94 here and 84 for
     * GETSCHEDULEDEVENTS.
     */
    public static final short GETINITIALSCHEDULEDEVENTS = 94;
    public static final short GETINITIALMESSAGES = 103;

    public static final short GETSCHEDULEDEVENTS = 84;
    public static final short GETSCHEDULEDEVENTSDETAILS = 85;
    public static final short STARTMOVINGPOST = 86;
    public static final short GETDEVICEASSIGNMENT = 87;

    public static final short GETUSERBYTAGREFERENCE = 88;
    /**
     * GETASSIGNABLEUSERS is 107 while its details code is 203; likewise GETMAILABLEUSERS is 106
     * and GETMAILABLEUSERSDETAILS 274, with GETMAILABLEUSERS_2 a third distinct value, 323,
     * declared near the end.
     */
    public static final short GETASSIGNABLEUSERS = 107;
    public static final short GETASSIGNABLEUSERSDETAILS_2 = 203;
    public static final short SAVEEVENTOCCURRENCE = 105;
    public static final short GETMAILABLEUSERS = 106;
    public static final short GETMAILABLEUSERSDETAILS = 274;

    /**
     * The certified message codes span 123 to 126 but are split across the class, with
     * DISPATCHCERTIFIEDMESSAGE at 123 and GETCERTIFIEDMESSAGES at 126 declared further down.
     */
    public static final short CERTIFIEDMESSAGEDELIVERED = 124;
    public static final short CERTIFIEDMESSAGEANSWER = 125;
    public static final short GETLANGUAGESDETAILS = 127;
    public static final short GETTRANSLATIONSETS = 128;
    public static final short GETTRANSLATIONSETDETAIL = 129;
    /**
     * Courses, custom lists and events share a pattern: list codes 90, 92, 93, single-detail codes
     * 96, 97, 99 and plural details codes 140, 142, 143.
     */
    public static final short GETCOURSES_2 = 90;
    public static final short GETCOURSEDETAIL_2 = 96;
    public static final short GETCOURSESDETAILS = 140;
    public static final short GETCUSTOMLISTS = 92;
    public static final short GETCUSTOMLISTDETAIL = 97;
    public static final short GETCUSTOMLISTSDETAILS = 142;
    public static final short GETEVENTS = 93;
    public static final short GETEVENTDETAIL = 99;
    public static final short GETEVENTSDETAILS = 143;
    /**
     * The training session codes fill 131 to 137, with STARTTRAININGSESSION (137) declared before
     * SAVECOURSEPARTICIPATION (136).
     */
    public static final short GETADHOCTRAININGSESSIONS = 131;
    public static final short GETADHOCTRAININGSESSIONDETAIL = 132;
    public static final short TRYACCEPTTRAININGSESSION = 133;
    public static final short ABANDONTRAININGSESSION = 134;
    public static final short ENDTRAININGSESSION = 135;
    public static final short STARTTRAININGSESSION = 137;
    public static final short SAVECOURSEPARTICIPATION = 136;
    public static final short GETSITETAGS = 138;
    public static final short GETSITETAGSDETAILS = 139;

    public static final short GETSCHEDULEDFIELDCHECKS = 113;
    public static final short GETFIELDCHECKLISTS = 109;
    public static final short GETFIELDCHECKLISTDETAIL = 110;
    public static final short GETFIELDCHECKLISTSDETAILS = 145;
    public static final short GETNONCOMPLIANCETOPICS = 111;
    public static final short GETNONCOMPLIANCETOPICDETAIL = 112;
    public static final short GETNONCOMPLIANCETOPICSDETAILS = 146;

    /**
     * The detail code 101 is declared before the list code 100, and the plural details code 144
     * sits apart from both.
     */
    public static final short GETINSTRUCTIONDETAIL = 101;
    public static final short GETINSTRUCTIONS = 100;
    public static final short GETINSTRUCTIONSDETAILS = 144;
    public static final short GETACKNOWLEDGEDINSTRUCTIONS = 102;
    public static final short ACKNOWLEDGEINSTRUCTION = 115;

    public static final short DISPATCHCERTIFIEDMESSAGE = 123;
    public static final short GETCERTIFIEDMESSAGES = 126;

    public static final short UPLOADFILE = 104;
    public static final short GETBREAKTEMPLATES = 148;
    public static final short GETBREAKTEMPLATESDETAILS = 149;

    /**
     * Audit codes take every value from 249 to 258, declared out of numeric order, so a new audit
     * code cannot reuse any number in that range.
     */
    public static final short GETAUDITORS = 251;
    public static final short GETAUDITORSDETAILS = 252;
    public static final short GETAUDITS = 249;
    public static final short GETAUDITSDETAILS = 250;
    public static final short GETAUDITCHANGERECORDSDETAILS = 253;
    public static final short GETAUDITNONCOMPLIANCESDETAILS = 254;
    public static final short GETAUDITORSASSIGNMENTS = 255;
    public static final short GETAUDITNONCOMPLIANCEACTIONSDETAILS = 256;
    public static final short ADDAUDITNONCOMPLIANCEACTION = 257;
    public static final short CLOSEAUDITNONCOMPLIANCE = 258;

    /**
     * This block is grouped by name, not by value, so values jump between 243 and 314 from one
     * line to the next.
     */
    public static final short GETAUDITMAINREFDATA = 243;
    public static final short GETACTIVITIESDETAILS = 260;
    public static final short GETACTIVITYCLIENTSDETAILS = 261;
    public static final short GETACTIVITYCONTRACTSDETAILS = 262;
    public static final short GETACTIVITYREFDATA = 259;
    public static final short GETAFFILIATIONS = 303;
    public static final short GETAFFILIATIONSDETAILS = 304;
    public static final short GETCAMPAIGNATTRIBUTESDETAILS = 287;
    public static final short GETCAMPAIGNCATEGORIESDETAILS = 286;
    public static final short GETCAMPAIGNELEMENTS = 289;
    public static final short GETCAMPAIGNELEMENTSDETAILS = 290;
    public static final short GETCAMPAIGNELEMENTINSPECTIONSDETAILS = 294;
    public static final short GETCAMPAIGNICONSDETAILS = 288;
    public static final short GETCAMPAIGNOCCURRENCES = 291;
    public static final short GETCAMPAIGNOCCURRENCESDETAILS = 292;
    public static final short GETCAMPAIGNREFDATA = 285;
    public static final short GETCAMPAIGNSDETAILS = 293;
    public static final short GETCENTEROFOPERATIONSDETAILS = 244;
    public static final short GETCOMPANYUSERS = 305;
    public static final short GETCOMPANYUSERSDETAILS = 306;
    public static final short GETDUEREPORTRULES = 301;
    public static final short GETHIERARCHYLEVELSDETAILS = 295;
    public static final short GETHIERARCHYNODES = 296;
    public static final short GETHIERARCHYNODESDETAILS = 297;
    public static final short GETMISSIONOCCURRENCESDETAILS = 313;
    public static final short GETMISSIONREFDATA = 309;
    public static final short GETMISSIONTASKOCCURRENCESDETAILS = 314;
    public static final short GETMISSIONTASKTEMPLATESDETAILS = 311;
    public static final short GETMISSIONTEMPLATESDETAILS = 310;
    public static final short GETOPERATIONCATEGORIESDETAILS = 246;
    public static final short GETPROPERTIESDETAILS = 247;
    public static final short GETROLES = 307;
    public static final short GETROLESDETAILS = 308;
    public static final short GETVENDORSDETAILS = 248;

    public static final short NOTIFYCAMPAIGNELEMENTCHANGE = 302;

    public static final short NOTIFYMISSIONCHANGE = 324;

    public static final short ADDPENDINGREGISTRATIONREQUEST = 278;
    public static final short ENDUSERTRANSIT = 282;
    public static final short GETCUSTOMERBADGEDATA = 279;
    public static final short GETTRAININGS = 283;
    public static final short GETTRAININGSDETAILS = 284;
    public static final short GETTRANSITDESTINATIONS = 280;
    public static final short GETTRANSITDESTINATIONSDETAILS = 281;
    public static final short GETUSERSCHEDULE = 277;

    public static final short NOTIFYCAMPAIGNELEMENTINSPECTIONCHANGE = 299;
    public static final short NOTIFYCAMPAIGNOCCURRENCECHANGE = 298;

    /**
     * The bunch codes run 236 to 239, directly after the two tracking and tour notifications at
     * 234 and 235.
     */
    public static final short GETBUNCHES = 236;
    public static final short GETBUNCHESDETAILS = 237;
    public static final short GETBUNCHESEVENTS = 238;
    public static final short NOTIFYBUNCHEVENTCHANGE = 239;
    public static final short NOTIFYGPSTRACKINGCHANGE = 234;
    public static final short NOTIFYTOURPROGRESSCHANGE = 235;

    public static final short NOTIFYFEATUREUSE = 228;

    public static final short GETGDPRPOLICIES = 230;
    public static final short GETGDPRPOLICYDETAIL = 231;
    public static final short GETPTTCHANNELHISTORY = 344;

    public static final short NOTIFYINSTRUCTIONREAD = 332;

    public static final short GETPLANNEDVISITSDETAILS = 162;
    public static final short GETUSERTRIPDETAIL = 164;
    public static final short GETVISITORSDETAILS = 192;

    public static final short NOTIFYSCHEDULEDEVENTCHANGE = 169;
    public static final short NOTIFYTRIPCHANGED = 165;
    public static final short NOTIFYVISITORCHANGE = 193;

    public static final short TRACE = 201;

    /**
     * These codes span widely different values, from 171 up to 338, even though they are declared
     * together.
     */
    public static final short AUTHENTICATE_2 = 204;
    public static final short CHANGEPASSWORD = 208;
    public static final short CREATECOURSE_2 = 209;
    public static final short DISPATCHNEARBYLWPALERT = 333;
    public static final short GETDOMAINOFEXPERTISESDETAILS = 245;
    public static final short GETFLEETVEHICLESDETAILS = 171;
    public static final short GETGUARDROOMMATERIALS = 215;
    public static final short GETGUARDROOMMATERIALSDETAILS = 216;
    public static final short GETLOCKS = 337;
    public static final short GETLOCKSDETAILS = 338;
    public static final short GETMAPS = 267;
    public static final short GETMAPSDETAILS = 268;
    public static final short GETOPENEVENTS_2 = 321;

    public static final short GETPERSONSDETAILS = 187;

    public static final short GETTAGDETAILS = 331;
    public static final short GETPTTACCESSKEY = 214;

    public static final short GETUSERMESSAGESDETAILS_2 = 322;
    public static final short GETLATESTUSERMESSAGES = 272;

    public static final short NOTIFYPERSONCHANGE = 188;
    public static final short GETUSERACTIONLOGS = 265;

    public static final short GETDEVICESETTINGS = 155;
    public static final short GETFLEETVEHICLES = 170;

    public static final short GETMAPELEMENTS = 269;
    public static final short GETMAPELEMENTSDETAILS = 270;

    public static final short GETUSERTRIP = 163;

    /**
     * Here the details code, 121, is numerically lower than its list code, 151.
     */
    public static final short GETAEROSTRIPSDETAILS_2 = 121;
    public static final short GETAEROSTRIPS_2 = 151;
    public static final short GETVIRTUALCLOSEPROTECTIONSTATUS = 152;
    public static final short NOTIFYVIRTUALCLOSEPROTECTIONCHANGED = 153;
    public static final short SETVIRTUALCLOSEPROTECTIONSTATUS = 154;

    public static final short STARTSECURESESSION = 202;

    public static final short STARTUSERTRIP = 166;
    public static final short ENDUSERTRIP = 167;
    public static final short GETBREAKALLOWANCESDETAILS = 327;
    public static final short GETBREAKREFDATA = 325;
    public static final short GETDUTYSTATIONRESTRICTIONSDETAILS = 212;
    public static final short GETDUTYSTATIONRESTRICTIONUSERS = 210;
    public static final short GETDUTYSTATIONRESTRICTIONUSERSDETAILS = 211;

    public static final short SENDTOURCHECKPOINTREPORT = 233;

    public static final short ADDDEVICETOGUARDROOM = 114;

    public static final short ENDUSERTRAINING = 206;
    /**
     * HTTPPOST (207) is declared between ENDUSERTRAINING (206) and STARTUSERTRAINING (205).
     */
    public static final short HTTPPOST = 207;
    public static final short STARTUSERTRAINING = 205;
    public static final short GETPARKINGVIOLATIONSDETAILS = 182;

    public static final short NOTIFYVISITPERMISSIONCHANGE = 225;

    public static final short NOTIFYLOCKCHANGE = 339;

    public static final short SETURGENTPROOFOFLIFETIMER = 336;

    public static final short LOCKINSTALL = 340;

    public static final short LOCKREMOVE = 341;
    /**
     * The two bunch multiple codes are adjacent values, 342 and 343, directly after LOCKREMOVE at
     * 341.
     */
    public static final short BUNCHCHECKOUTMULTIPLE_2 = 342;
    public static final short BUNCHRETURNMULTIPLE_2 = 343;
    public static final short WAIVEUSERBREAK = 328;
    public static final short GETDEVICELWPSETTINGS = 227;

    public static final short GETUNREADMESSAGESDETAILS_2 = 222;

    public static final short NOTIFYPARKINGVEHICLECHANGE = 180;

    public static final short ADDPARKINGVEHICLE = 184;

    public static final short GETPARKINGVEHICLESDETAILS = 179;
    public static final short GETPARKINGVIOLATIONS = 181;
    public static final short GETPLANNEDVISITS = 161;

    public static final short PROCESSSCHEDULEDEVENT = 118;

    public static final short GETUSERSITETAGS = 147;
    public static final short WRITEMESSAGE = 117;

    public static final short UPDATEPERSONPICTURE = 194;

    /**
     * WRITEMESSAGE_2 is 271, a distinct code from WRITEMESSAGE at 117.
     */
    public static final short WRITEMESSAGE_2 = 271;

    /**
     * The parking violation reference codes take 174 to 177 in order, followed by
     * GETPARKINGVEHICLES at 178.
     */
    public static final short GETPARKINGVIOLATIONTYPEGROUPSDETAILS = 174;
    public static final short GETPARKINGVIOLATIONTYPESDETAILS = 175;
    public static final short GETPARKINGVIOLATIONSANCTIONSDETAILS = 176;
    public static final short GETPARKINGVIOLATIONRULESDETAILS = 177;
    public static final short GETPARKINGVEHICLES = 178;


    /**
     * Hexadecimal literals are int constants that fit in a short, so Java assigns them without a
     * cast; 0xb9 is 185 and 0xb7 is 183, within the parking range of 179 to 184.
     */
    public static final short ADDPARKINGVIOLATION = 0xb9;
    public static final short NOTIFYPARKINGVIOLATIONCHANGE = 0xb7;


    /**
     * In decimal, ADDPERSON is 195 and the visitor check-in and check-out codes below are 196 and
     * 197, while 0xe5 is 229, 0xac 172, 0xad 173 and 0xa8 168.
     */
    public static final short ADDPERSON = 0xc3;
    public static final short REQUESTKEY = 0xe5;
    public static final short SAVEFLEETVEHICLEREPORT = 0xac;
    public static final short GETPARKINGRULES = 0xad;
    public static final short SETTRIPJOBSTATUS = 0xa8;
    public static final short VISITORCHECKIN = 0xc4;


    public static final short VISITORCHECKOUT = 0xc5;
    /**
     * In decimal, 0xa0 is 160 and 0x9f 159; the visitor tag codes 0xd9, 0xda and 0xdb are 217, 218
     * and 219; the open event codes 0x9d and 0x9e are 157 and 158.
     */
    public static final short GETVISITTYPESDETAILS = 0xa0;
    public static final short GETVISITTYPES = 0x9f;
    public static final short NOTIFYVISITORTAGCHANGE = 0xdb;
    public static final short GETVISITORTAGS = 0xd9;
    public static final short GETVISITORTAGSDETAILS = 0xda;
    public static final short GETASSIGNEDOPENEVENTS = 0x9d;
    public static final short NOTIFYASSIGNEDOPENEVENTSCHANGED = 0x9e;

    /**
     * 0x12c is 300, the largest hexadecimal literal in the class but still below the decimal
     * maximum of 344.
     */
    public static final short SAVECAMPAIGNELEMENT = 0x12c;

    /**
     * Unlike the rest of the class, this final block is declared in ascending numeric order, from
     * 116 up to 335.
     */
    public static final short MESSAGEREAD = 116;
    public static final short NOTIFYTRAININGSESSIONCHANGED = 130;
    public static final short GETPERSONS = 186;
    public static final short NOTIFYPLANNEDVISITCHANGE = 190;
    public static final short GETVISITORS = 191;
    public static final short GETEVENTOCCURRENCEDETAIL = 198;
    public static final short GETUSERPTTCHANNELS = 213;
    public static final short NOTIFYPOSTORDERCHANGE = 220;
    public static final short REDIRECT = 221;
    public static final short GETVISITPERMISSIONS = 223;
    public static final short GETVISITPERMISSIONSDETAILS = 224;
    public static final short GETCURRENTLWPTIMER = 226;
    public static final short SENDTOURCHECKPOINT = 232;
    public static final short GETPREVIOUSVISITDATA = 242;
    public static final short STARTUSERACTIVITY = 263;
    public static final short STOPUSERACTIVITY = 264;
    public static final short PTTCHANNELSUMMON = 266;
    public static final short MESSAGEDELETED = 275;
    public static final short MESSAGESTARRED = 276;
    public static final short GETUSERMISSIONOCCURRENCES = 312;
    public static final short STARTMISSION = 315;
    public static final short ENDMISSION = 316;
    public static final short SKIPMISSIONTASK = 317;
    public static final short COMPLETEMANUALMISSIONTASK = 318;
    public static final short GETUSERTRAININGDATA = 319;
    public static final short ACKNOWLEDGEUSERTRAININGS = 320;
    public static final short GETMAILABLEUSERS_2 = 323;
    public static final short GETBREAKBUCKETTEMPLATESDETAILS = 326;
    public static final short GETBOUNDVEHICLEDATA = 334;
    public static final short NOTIFYBOUNDVEHICLEDATACHANGE = 335;

    /**
     * The private constructor, together with the final class, stops both instantiation and
     * subclassing; the codes are static, so no instance is ever needed.
     */
    private ServerCommand() {}
}
