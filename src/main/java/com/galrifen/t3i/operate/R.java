package com.galrifen.t3i.operate;

/**
 * Wrapper class for android resources
 */
public final class R {

    public static final class attr {

      public static final int adSize = 0x7f010000;

      public static final int adSizes = 0x7f010001;

      public static final int adUnitId = 0x7f010002;

      public static final int cameraBearing = 0x7f010004;

      public static final int cameraTargetLat = 0x7f010005;

      public static final int cameraTargetLng = 0x7f010006;

      public static final int cameraTilt = 0x7f010007;

      public static final int cameraZoom = 0x7f010008;

      public static final int mapType = 0x7f010003;

      public static final int uiCompass = 0x7f010009;

      public static final int uiRotateGestures = 0x7f01000a;

      public static final int uiScrollGestures = 0x7f01000b;

      public static final int uiTiltGestures = 0x7f01000c;

      public static final int uiZoomControls = 0x7f01000d;

      public static final int uiZoomGestures = 0x7f01000e;

      public static final int useViewLifecycle = 0x7f01000f;

      public static final int zOrderOnTop = 0x7f010010;

      public static final int defaultValue = 0x7f010013;

      public static final int endRange = 0x7f010012;

      public static final int maxValue = 0x7f010014;

      public static final int numberPickerDownButtonStyle = 0x7f010018;

      public static final int numberPickerInputTextStyle = 0x7f010019;

      public static final int numberPickerStyle = 0x7f010016;

      public static final int numberPickerUpButtonStyle = 0x7f010017;

      public static final int startRange = 0x7f010011;

      public static final int wrap = 0x7f010015;

    }

    public static final class color {

        public static final int common_signin_btn_dark_text_default = 0x7f040000;

        public static final int common_signin_btn_dark_text_focused = 0x7f040003;

        public static final int common_signin_btn_dark_text_pressed = 0x7f040001;

        public static final int common_signin_btn_dark_text_disabled = 0x7f040002;

        public static final int common_signin_btn_light_text_default = 0x7f040004;

        public static final int common_signin_btn_light_text_focused = 0x7f040007;

        public static final int common_signin_btn_light_text_pressed = 0x7f040005;

        public static final int common_signin_btn_light_text_disabled = 0x7f040006;

        public static final int common_signin_btn_default_background = 0x7f040008;

        public static final int common_action_bar_splitter = 0x7f040009;

        public static final int gray = 0x7f04000a;

        public static final int custom_theme_color = 0x7f04000b;

        public static final int common_signin_btn_text_dark = 0x7f04000c;

        public static final int common_signin_btn_text_light = 0x7f04000d;

    }

    public static final class drawable {

        public static final int battery1 = 0x7f020000;

        public static final int battery10 = 0x7f020001;

        public static final int battery2 = 0x7f020002;

        public static final int battery3 = 0x7f020003;

        public static final int battery4 = 0x7f020004;

        public static final int battery5 = 0x7f020005;

        public static final int battery6 = 0x7f020006;

        public static final int battery7 = 0x7f020007;

        public static final int battery8 = 0x7f020008;

        public static final int battery9 = 0x7f020009;

        public static final int black = 0x7f02000a;

        public static final int btn_calendar = 0x7f02000b;

        public static final int btn_camera = 0x7f02000c;

        public static final int btn_clear = 0x7f02000d;

        public static final int btn_mic = 0x7f02000e;

        public static final int btn_moisture = 0x7f02000f;

        public static final int btn_pin = 0x7f020010;

        public static final int btn_radar = 0x7f020011;

        public static final int btn_thermal = 0x7f020012;

        public static final int btn_video = 0x7f020013;

        public static final int btn_yellow = 0x7f020014;

        public static final int calendarbutton = 0x7f020015;

        public static final int calendarbutton_pressed = 0x7f020016;

        public static final int camerabutton = 0x7f020017;

        public static final int camerabuttongrey = 0x7f020018;

        public static final int camerabuttonpressed = 0x7f020019;

        public static final int clearbutton = 0x7f02001a;

        public static final int clearbutton_pressed = 0x7f02001b;

        public static final int clock = 0x7f02001c;

        public static final int cloudalert = 0x7f02001d;

        public static final int cloudcheck = 0x7f02001e;

        public static final int common_signin_btn_icon_dark = 0x7f02001f;

        public static final int common_signin_btn_icon_disabled_dark = 0x7f020020;

        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020021;

        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020022;

        public static final int common_signin_btn_icon_disabled_light = 0x7f020023;

        public static final int common_signin_btn_icon_focus_dark = 0x7f020024;

        public static final int common_signin_btn_icon_focus_light = 0x7f020025;

        public static final int common_signin_btn_icon_light = 0x7f020026;

        public static final int common_signin_btn_icon_normal_dark = 0x7f020027;

        public static final int common_signin_btn_icon_normal_light = 0x7f020028;

        public static final int common_signin_btn_icon_pressed_dark = 0x7f020029;

        public static final int common_signin_btn_icon_pressed_light = 0x7f02002a;

        public static final int common_signin_btn_text_dark = 0x7f02002b;

        public static final int common_signin_btn_text_disabled_dark = 0x7f02002c;

        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02002d;

        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02002e;

        public static final int common_signin_btn_text_disabled_light = 0x7f02002f;

        public static final int common_signin_btn_text_focus_dark = 0x7f020030;

        public static final int common_signin_btn_text_focus_light = 0x7f020031;

        public static final int common_signin_btn_text_light = 0x7f020032;

        public static final int common_signin_btn_text_normal_dark = 0x7f020033;

        public static final int common_signin_btn_text_normal_light = 0x7f020034;

        public static final int common_signin_btn_text_pressed_dark = 0x7f020035;

        public static final int common_signin_btn_text_pressed_light = 0x7f020036;

        public static final int connected = 0x7f020037;

        public static final int connectedlocked = 0x7f020038;

        public static final int disconnected = 0x7f020039;

        public static final int file = 0x7f02003a;

        public static final int folder = 0x7f02003b;

        public static final int freeairwarning = 0x7f02003c;

        public static final int greyborder = 0x7f02003d;

        public static final int greybutton = 0x7f02003e;

        public static final int ic_plusone_medium_off_client = 0x7f02003f;

        public static final int ic_plusone_small_off_client = 0x7f020040;

        public static final int ic_plusone_standard_off_client = 0x7f020041;

        public static final int ic_plusone_tall_off_client = 0x7f020042;

        public static final int icon = 0x7f020043;

        public static final int launcher = 0x7f020044;

        public static final int micbutton = 0x7f020045;

        public static final int micbuttongrey = 0x7f020046;

        public static final int micbuttonpressed = 0x7f020047;

        public static final int moisture = 0x7f020048;

        public static final int moisturebutton = 0x7f020049;

        public static final int moisturebuttongrey = 0x7f02004a;

        public static final int moisturebuttonpressed = 0x7f02004b;

        public static final int moisturepercent = 0x7f02004c;

        public static final int pin = 0x7f02004d;

        public static final int pindown = 0x7f02004e;

        public static final int radar = 0x7f02004f;

        public static final int radarbutton = 0x7f020050;

        public static final int radarbuttongrey = 0x7f020051;

        public static final int radarbuttonpressed = 0x7f020052;

        public static final int t3i = 0x7f020053;

        public static final int t3i_logo = 0x7f020054;

        public static final int temperature = 0x7f020055;

        public static final int galrifen_logo = 0x7f020056;

        public static final int thermalbutton = 0x7f020057;

        public static final int thermalbuttongrey = 0x7f020058;

        public static final int thermalbuttonpressed = 0x7f020059;

        public static final int verywet = 0x7f02005a;

        public static final int videobutton = 0x7f02005b;

        public static final int videobuttongrey = 0x7f02005c;

        public static final int videobuttonpressed = 0x7f02005d;

        public static final int wet = 0x7f02005e;

        public static final int wetter = 0x7f02005f;

        public static final int yellowbutton = 0x7f020060;

        public static final int yellowbuttonpressed = 0x7f020061;

    }

    public static final class id {

        public static final int AboutLinearLayout1 = 0x7f090005;

        public static final int AboutList = 0x7f090007;

        public static final int About_DoneButton = 0x7f090009;

        public static final int About_LinearLayout_Body = 0x7f090006;

        public static final int About_LinearLayout_Buttons = 0x7f090008;

        public static final int AddJob_ACTV_BuildingCategory = 0x7f09001e;

        public static final int AddJob_ACTV_Date = 0x7f09000d;

        public static final int AddJob_ACTV_JobNumber = 0x7f090012;

        public static final int AddJob_ACTV_JobType = 0x7f09001b;

        public static final int AddJob_EditText_CustomerName = 0x7f090015;

        public static final int AddJob_EditText_OperatorId = 0x7f090018;

        public static final int AddJob_Image_Calendar = 0x7f09000f;

        public static final int AddJob_Image_ClearText = 0x7f09000e;

        public static final int AddJob_LinearLayout_Buttons = 0x7f090020;

        public static final int AddJob_TextView_DateTime = 0x7f09000c;

        public static final int AddJob_TextView_JobNumber = 0x7f090011;

        public static final int AddJob_Text_BuildingCategory = 0x7f09001d;

        public static final int AddJob_Text_JobType = 0x7f09001a;

        public static final int AddLocation_ACTV = 0x7f090024;

        public static final int AddLocation_ButtonCancel = 0x7f090027;

        public static final int AddLocation_ButtonDone = 0x7f090028;

        public static final int AddLocation_Image_ClearField = 0x7f090025;

        public static final int AreaRow = 0x7f0900ee;

        public static final int AttemptsRemaining = 0x7f090053;

        public static final int BackupRestore_Button_Done = 0x7f0900e6;

        public static final int BackupRestore_Button_Restore = 0x7f0900e5;

        public static final int BackupRestore_ListView_RestoreList = 0x7f0900e4;

        public static final int CalendarPicker_Button_Cancel = 0x7f09002a;

        public static final int CalendarPicker_Button_Done = 0x7f09002b;

        public static final int ChangePasswordForm_RememberPassword = 0x7f090038;

        public static final int ChangePassword_CancelButton = 0x7f090039;

        public static final int ChangePassword_EditConfirmNewPassword = 0x7f090034;

        public static final int ChangePassword_EditNewPassword = 0x7f090031;

        public static final int ChangePassword_EditOldPassword = 0x7f09002e;

        public static final int ChangePassword_EnterButton = 0x7f09003a;

        public static final int ChangePassword_FailedLoginCount = 0x7f090036;

        public static final int CompassRow = 0x7f0900fa;

        public static final int DeviceDetailsLinearLayout1 = 0x7f09003b;

        public static final int DeviceDetailsList = 0x7f09003c;

        public static final int DeviceDetails_DoneButton = 0x7f09003d;

        public static final int DeviceStatus = 0x7f090118;

        public static final int DoConnectActivity_btnCancel = 0x7f090041;

        public static final int DoConnectActivity_btnConnect = 0x7f090042;

        public static final int FloorRow = 0x7f0900f0;

        public static final int FrameLayout1 = 0x7f090111;

        public static final int FrameLayoutMoistureBorder = 0x7f09005a;

        public static final int FrameLayoutMoistureCalibrationMessage = 0x7f09005c;

        public static final int FrameLayoutPreviewMoistureScan = 0x7f090096;

        public static final int FrameLayoutPreviewRadarScan = 0x7f0900ae;

        public static final int FrameLayoutPreviewThermalScan = 0x7f0900c2;

        public static final int FrameLayoutRadarBorder = 0x7f0900d7;

        public static final int FrameLayoutThermalBorder = 0x7f090105;

        public static final int FrameSeekBar = 0x7f0900d8;

        public static final int Gain = 0x7f09005f;

        public static final int HowPositionedRow = 0x7f0900f8;

        public static final int HowUsedRow = 0x7f0900f6;

        public static final int JobList_ACTV_Address = 0x7f090044;

        public static final int JobList_ACTV_Jobs = 0x7f090046;

        public static final int JobList_LinearLayout_Buttons = 0x7f09004a;

        public static final int JobList_LinearLayout_Scans = 0x7f090047;

        public static final int JobList_List_Scans = 0x7f090049;

        public static final int JobList_Text_Address = 0x7f090043;

        public static final int JobList_Text_Jobs = 0x7f090045;

        public static final int JobList_Text_Scans = 0x7f090048;

        public static final int LayoutDoneButton = 0x7f090064;

        public static final int LinearLayout1 = 0x7f09000b;

        public static final int LinearLayout2 = 0x7f090026;

        public static final int LinearLayout3 = 0x7f090062;

        public static final int LinearLayout4 = 0x7f090119;

        public static final int LinearLayoutButtons = 0x7f0900e1;

        public static final int LinearLayoutRadarRoot = 0x7f0900d6;

        public static final int LogNumRow = 0x7f0900ec;

        public static final int MENU_ABOUT = 0x7f09013c;

        public static final int MENU_BACKUPRESTORE = 0x7f09013f;

        public static final int MENU_DEVICE_REGISTRATION = 0x7f090141;

        public static final int MENU_EXIT = 0x7f090142;

        public static final int MENU_MAGICCODE = 0x7f090140;

        public static final int MENU_OPTIONS = 0x7f09013d;

        public static final int MENU_RADAR_OPTIONS = 0x7f090136;

        public static final int MENU_THERMAL_OPTIONS = 0x7f09013a;

        public static final int MENU_VIEWJOBS = 0x7f09013e;

        public static final int MagicCodeLinearLayout = 0x7f090055;

        public static final int Magic_Code_Button_Done = 0x7f090058;

        public static final int Magic_Code_Button_Upload = 0x7f090059;

        public static final int Magic_Code_ListView_Codes = 0x7f090057;

        public static final int Magic_Code_TextView_Title = 0x7f090056;

        public static final int Main = 0x7f090067;

        public static final int MandatoryField = 0x7f0900ff;

        public static final int MoistureActivity_Switch_Toggle = 0x7f090061;

        public static final int MoistureCalibrationProgressBar = 0x7f09005d;

        public static final int MoistureScan_btnSave = 0x7f090066;

        public static final int MoistureScan_btnStop = 0x7f090065;

        public static final int MoistureTimeoutClock = 0x7f090063;

        public static final int OptionsGeneralButton_LinearLayout = 0x7f09006e;

        public static final int OptionsMoistureButtons_LinearLayout = 0x7f09007a;

        public static final int OptionsMoistureDirect_Button_Done = 0x7f09008c;

        public static final int OptionsMoistureDirect_CheckBox_EnableSound = 0x7f09007d;

        public static final int OptionsMoistureDirect_LinearLayout_Headings = 0x7f09007e;

        public static final int OptionsMoistureDirect_LinearLayout_Pickers = 0x7f09007f;

        public static final int OptionsMoistureDirect_LinearLayout_Seekbars = 0x7f090083;

        public static final int OptionsMoistureDirect_LinearLayout_bottom = 0x7f09008b;

        public static final int OptionsMoistureDirect_edit_Interference = 0x7f09008a;

        public static final int OptionsMoistureDirect_numberPicker_VeryWet = 0x7f090082;

        public static final int OptionsMoistureDirect_numberPicker_Wet = 0x7f090080;

        public static final int OptionsMoistureDirect_numberPicker_Wetter = 0x7f090081;

        public static final int OptionsMoistureDirect_scrollView = 0x7f09007c;

        public static final int OptionsMoistureDirect_seekbar_Max = 0x7f090088;

        public static final int OptionsMoistureDirect_seekbar_Min = 0x7f090085;

        public static final int OptionsMoistureDirect_text_Max = 0x7f090087;

        public static final int OptionsMoistureDirect_text_MaxValue = 0x7f090089;

        public static final int OptionsMoistureDirect_text_Min = 0x7f090084;

        public static final int OptionsMoistureDirect_text_MinValue = 0x7f090086;

        public static final int OptionsMoisture_Button_Done = 0x7f09007b;

        public static final int OptionsMoisture_CheckBox_RelativeEnableSound = 0x7f090071;

        public static final int OptionsMoisture_LinearLayout_RelativeHeadings = 0x7f090072;

        public static final int OptionsMoisture_LinearLayout_RelativePickers = 0x7f090076;

        public static final int OptionsMoisture_numberPicker_RelativeVeryWet = 0x7f090079;

        public static final int OptionsMoisture_numberPicker_RelativeWet = 0x7f090077;

        public static final int OptionsMoisture_numberPicker_RelativeWetter = 0x7f090078;

        public static final int OptionsMoisture_scrollView_Relative = 0x7f090070;

        public static final int OptionsRadar_Button_Done = 0x7f090090;

        public static final int OptionsRadar_LinearLayout = 0x7f09008d;

        public static final int OptionsRadar_LinearLayout_Button = 0x7f09008f;

        public static final int OptionsRadar_Spinner_GraphMode = 0x7f09008e;

        public static final int OptionsThermal_Button_Done = 0x7f090094;

        public static final int OptionsThermal_LinearLayout = 0x7f090091;

        public static final int OptionsThermal_LinearLayout_Button = 0x7f090093;

        public static final int OptionsThermal_Spinner_ThermalUnit = 0x7f090092;

        public static final int PreivewMoistureScan_Mode_Switch = 0x7f09009a;

        public static final int PreviewMoistureScanLinearLayout1 = 0x7f090095;

        public static final int PreviewMoistureScan_DoneButton = 0x7f0900ab;

        public static final int PreviewMoistureScan_LinearLayout_ScanDetails = 0x7f09009c;

        public static final int PreviewMoistureScan_SaveButton = 0x7f0900ac;

        public static final int PreviewMoistureScan_Seek_Gain = 0x7f090099;

        public static final int PreviewMoistureScan_text_Area = 0x7f09009f;

        public static final int PreviewMoistureScan_text_AreaValue = 0x7f0900a0;

        public static final int PreviewMoistureScan_text_Compass = 0x7f0900a5;

        public static final int PreviewMoistureScan_text_CompassValue = 0x7f0900a6;

        public static final int PreviewMoistureScan_text_DamageVisible = 0x7f0900a7;

        public static final int PreviewMoistureScan_text_DamageVisibleValue = 0x7f0900a8;

        public static final int PreviewMoistureScan_text_Floor = 0x7f0900a1;

        public static final int PreviewMoistureScan_text_FloorValue = 0x7f0900a2;

        public static final int PreviewMoistureScan_text_Gain = 0x7f090098;

        public static final int PreviewMoistureScan_text_Notes = 0x7f0900a9;

        public static final int PreviewMoistureScan_text_NotesValue = 0x7f0900aa;

        public static final int PreviewMoistureScan_text_Room = 0x7f0900a3;

        public static final int PreviewMoistureScan_text_RoomValue = 0x7f0900a4;

        public static final int PreviewMoistureScan_text_SerialNumber = 0x7f09009d;

        public static final int PreviewMoistureScan_text_SerialNumberValue = 0x7f09009e;

        public static final int PreviewRadarScan_DoneButton = 0x7f0900c0;

        public static final int PreviewRadarScan_LinearLayout_ScanDetails = 0x7f0900b1;

        public static final int PreviewRadarScan_SaveButton = 0x7f0900c1;

        public static final int PreviewRadarScan_Seek_Gain = 0x7f0900b0;

        public static final int PreviewRadarScan_text_Area = 0x7f0900b4;

        public static final int PreviewRadarScan_text_AreaValue = 0x7f0900b5;

        public static final int PreviewRadarScan_text_Compass = 0x7f0900ba;

        public static final int PreviewRadarScan_text_CompassValue = 0x7f0900bb;

        public static final int PreviewRadarScan_text_DamageVisible = 0x7f0900bc;

        public static final int PreviewRadarScan_text_DamageVisibleValue = 0x7f0900bd;

        public static final int PreviewRadarScan_text_Floor = 0x7f0900b6;

        public static final int PreviewRadarScan_text_FloorValue = 0x7f0900b7;

        public static final int PreviewRadarScan_text_Gain = 0x7f0900af;

        public static final int PreviewRadarScan_text_Notes = 0x7f0900be;

        public static final int PreviewRadarScan_text_NotesValue = 0x7f0900bf;

        public static final int PreviewRadarScan_text_Room = 0x7f0900b8;

        public static final int PreviewRadarScan_text_RoomValue = 0x7f0900b9;

        public static final int PreviewRadarScan_text_SerialNumber = 0x7f0900b2;

        public static final int PreviewRadarScan_text_SerialNumberValue = 0x7f0900b3;

        public static final int PreviewThermalScanLinearLayout1 = 0x7f0900ad;

        public static final int PreviewThermalScan_DoneButton = 0x7f0900d4;

        public static final int PreviewThermalScan_LinearLayout_ScanDetails = 0x7f0900c5;

        public static final int PreviewThermalScan_SaveButton = 0x7f0900d5;

        public static final int PreviewThermalScan_Seek_Gain = 0x7f0900c4;

        public static final int PreviewThermalScan_text_Area = 0x7f0900c8;

        public static final int PreviewThermalScan_text_AreaValue = 0x7f0900c9;

        public static final int PreviewThermalScan_text_Compass = 0x7f0900ce;

        public static final int PreviewThermalScan_text_CompassValue = 0x7f0900cf;

        public static final int PreviewThermalScan_text_DamageVisible = 0x7f0900d0;

        public static final int PreviewThermalScan_text_DamageVisibleValue = 0x7f0900d1;

        public static final int PreviewThermalScan_text_Floor = 0x7f0900ca;

        public static final int PreviewThermalScan_text_FloorValue = 0x7f0900cb;

        public static final int PreviewThermalScan_text_Gain = 0x7f0900c3;

        public static final int PreviewThermalScan_text_Notes = 0x7f0900d2;

        public static final int PreviewThermalScan_text_NotesValue = 0x7f0900d3;

        public static final int PreviewThermalScan_text_Room = 0x7f0900cc;

        public static final int PreviewThermalScan_text_RoomValue = 0x7f0900cd;

        public static final int PreviewThermalScan_text_SerialNumber = 0x7f0900c6;

        public static final int PreviewThermalScan_text_SerialNumberValue = 0x7f0900c7;

        public static final int RegisterDevice_Button_Done = 0x7f0900e2;

        public static final int RegisterDevice_Button_Register = 0x7f0900e3;

        public static final int RegisterDevice_LinearLayout_Progress = 0x7f0900dd;

        public static final int RegisterDevice_ProgressBar = 0x7f0900df;

        public static final int RegisterDevice_Text_Blurb = 0x7f0900dc;

        public static final int RegisterDevice_Text_ProgressText = 0x7f0900e0;

        public static final int RegisterDevice_Text_ProgressTitle = 0x7f0900de;

        public static final int RelativeLayout1 = 0x7f09003f;

        public static final int RememberPassword = 0x7f090054;

        public static final int RoomRow = 0x7f0900f3;

        public static final int SaveLog_ACTV_Area = 0x7f0900ef;

        public static final int SaveLog_ACTV_Compass = 0x7f0900fc;

        public static final int SaveLog_ACTV_Floor = 0x7f0900f1;

        public static final int SaveLog_ACTV_HowUsed = 0x7f0900f7;

        public static final int SaveLog_ACTV_Positioned = 0x7f0900f9;

        public static final int SaveLog_ACTV_Room = 0x7f0900f4;

        public static final int SaveLog_CancelButton = 0x7f090103;

        public static final int SaveLog_CheckBox_DamageVisible = 0x7f090101;

        public static final int SaveLog_EditLocation = 0x7f0900e9;

        public static final int SaveLog_Edit_FloorNumber = 0x7f0900f2;

        public static final int SaveLog_Edit_Job = 0x7f0900eb;

        public static final int SaveLog_Edit_LogNum = 0x7f0900ed;

        public static final int SaveLog_Edit_Notes = 0x7f0900fe;

        public static final int SaveLog_Edit_RoomNumber = 0x7f0900f5;

        public static final int SaveLog_LinearLayout_Buttons = 0x7f090102;

        public static final int SaveLog_SaveButton = 0x7f090104;

        public static final int SaveLog_Text_CurrentJob = 0x7f0900ea;

        public static final int SaveLog_Text_CurrentLocation = 0x7f0900e8;

        public static final int SaveLog_Text_MandatoryField = 0x7f090100;

        public static final int ScrollView = 0x7f09002c;

        public static final int ScrollView1 = 0x7f09000a;

        public static final int TableLayout = 0x7f0900e7;

        public static final int ThermalGain = 0x7f090106;

        public static final int ThermalScan_btnSave = 0x7f090109;

        public static final int ThermalScan_btnStop = 0x7f090108;

        public static final int ThermalTimeoutClock = 0x7f090107;

        public static final int WaitScreenProgress = 0x7f09010f;

        public static final int WaitScreenText = 0x7f090110;

        public static final int addjob_cancelbutton = 0x7f090021;

        public static final int addjob_donebutton = 0x7f090022;

        public static final int addjob_mandatoryfield = 0x7f09001f;

        public static final int batteryimage = 0x7f090117;

        public static final int btnConnect = 0x7f09011a;

        public static final int btnDone = 0x7f09006f;

        public static final int btnDoneUpload = 0x7f09010e;

        public static final int btnSave = 0x7f0900db;

        public static final int btnStop = 0x7f0900da;

        public static final int buttonfileopen = 0x7f09010b;

        public static final int buttonupload = 0x7f09010d;

        public static final int calendarView1 = 0x7f090029;

        public static final int cancel_button = 0x7f090051;

        public static final int confirmnewpassword = 0x7f090032;

        public static final int connect_form = 0x7f09003e;

        public static final int connectiontower = 0x7f090116;

        public static final int editTextCode1 = 0x7f09010c;

        public static final int editTextCodeFileLocation = 0x7f09010a;

        public static final int fdButtonCancel = 0x7f090123;

        public static final int fdButtonCreate = 0x7f090124;

        public static final int fdButtonNew = 0x7f09011e;

        public static final int fdButtonSelect = 0x7f09011f;

        public static final int fdEditTextFile = 0x7f090122;

        public static final int fdLinearLayoutCreate = 0x7f090120;

        public static final int fdLinearLayoutList = 0x7f09011c;

        public static final int fdLinearLayoutSelect = 0x7f09011d;

        public static final int fdrowimage = 0x7f090126;

        public static final int fdrowtext = 0x7f090127;

        public static final int hybrid = 0x7f090000;

        public static final int imageClock = 0x7f0900d9;

        public static final int imageLogo = 0x7f090112;

        public static final int imageView1 = 0x7f090073;

        public static final int imageView2 = 0x7f090074;

        public static final int imageView3 = 0x7f090075;

        public static final int imageViewMoisture = 0x7f090115;

        public static final int imageViewRadar = 0x7f090113;

        public static final int imageViewThermal = 0x7f090114;

        public static final int imgsensor = 0x7f090128;

        public static final int imgsync = 0x7f09012a;

        public static final int joblist_donebutton = 0x7f09004b;

        public static final int listView1 = 0x7f090040;

        public static final int login = 0x7f090050;

        public static final int login_form = 0x7f09004e;

        public static final int login_status = 0x7f09004c;

        public static final int login_status_message = 0x7f09004d;

        public static final int menu_about_clear_lastconnected_device = 0x7f09012e;

        public static final int menu_about_exit = 0x7f09012d;

        public static final int menu_changepassword_exit = 0x7f09012f;

        public static final int menu_devicedetails_exit = 0x7f090130;

        public static final int menu_manually_add_code = 0x7f090131;

        public static final int menu_moisture_exit = 0x7f090133;

        public static final int menu_moisture_options = 0x7f090132;

        public static final int menu_options_exit = 0x7f090134;

        public static final int menu_radar_exit = 0x7f090135;

        public static final int menu_restore_delete = 0x7f090137;

        public static final int menu_restore_exit = 0x7f090138;

        public static final int menu_thermal_exit = 0x7f090139;

        public static final int menu_upload_exit = 0x7f09013b;

        public static final int newpassword = 0x7f09002f;

        public static final int none = 0x7f090001;

        public static final int normal = 0x7f090002;

        public static final int numericUDdeviceexpirywarn = 0x7f09006a;

        public static final int numericUDdeviceinactivitytimeout = 0x7f09006c;

        public static final int numericUDlowbatterywarn = 0x7f090068;

        public static final int oldpassword = 0x7f09002d;

        public static final int password = 0x7f09004f;

        public static final int path = 0x7f090125;

        public static final int relativeLayout01 = 0x7f09011b;

        public static final int satellite = 0x7f090003;

        public static final int scrollView1 = 0x7f09009b;

        public static final int seekBar1 = 0x7f090060;

        public static final int sign_in_button = 0x7f090052;

        public static final int surfaceView1 = 0x7f09005b;

        public static final int surfaceViewPreview = 0x7f090097;

        public static final int switch1 = 0x7f09005e;

        public static final int tableRow1 = 0x7f090013;

        public static final int tableRow2 = 0x7f090019;

        public static final int tableRow3 = 0x7f090010;

        public static final int tableRow4 = 0x7f090016;

        public static final int tableRow5 = 0x7f09001c;

        public static final int tableRow6 = 0x7f090030;

        public static final int tableRow7 = 0x7f090033;

        public static final int tableRow8 = 0x7f090035;

        public static final int tableRow9 = 0x7f090037;

        public static final int terrain = 0x7f090004;

        public static final int text = 0x7f09012c;

        public static final int textView1 = 0x7f090023;

        public static final int textView10 = 0x7f0900fd;

        public static final int textView2 = 0x7f090014;

        public static final int textView3 = 0x7f090017;

        public static final int textView4 = 0x7f090069;

        public static final int textView5 = 0x7f09006b;

        public static final int textView6 = 0x7f09006d;

        public static final int textView7 = 0x7f0900fb;

        public static final int textViewFilename = 0x7f090121;

        public static final int toast_layout_root = 0x7f09012b;

        public static final int txt = 0x7f090129;

    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f060000;

    }

    public static final class layout {

        public static final int activity_about = 0x7f030000;

        public static final int activity_add_job = 0x7f030001;

        public static final int activity_add_location = 0x7f030002;

        public static final int activity_calendarpicker = 0x7f030003;

        public static final int activity_changepassword = 0x7f030004;

        public static final int activity_device_details = 0x7f030005;

        public static final int activity_doconnect = 0x7f030006;

        public static final int activity_job_list = 0x7f030007;

        public static final int activity_login = 0x7f030008;

        public static final int activity_magic_code = 0x7f030009;

        public static final int activity_moisture = 0x7f03000a;

        public static final int activity_options = 0x7f03000b;

        public static final int activity_optionsgeneral = 0x7f03000c;

        public static final int activity_optionsmoisture = 0x7f03000d;

        public static final int activity_optionsmoisturedirect = 0x7f03000e;

        public static final int activity_optionsradar = 0x7f03000f;

        public static final int activity_optionsthermal = 0x7f030010;

        public static final int activity_previewmoisturescan = 0x7f030011;

        public static final int activity_previewradarscan = 0x7f030012;

        public static final int activity_previewthermalscan = 0x7f030013;

        public static final int activity_radar = 0x7f030014;

        public static final int activity_register_device = 0x7f030015;

        public static final int activity_restore = 0x7f030016;

        public static final int activity_save_log = 0x7f030017;

        public static final int activity_splash_screen = 0x7f030018;

        public static final int activity_thermal = 0x7f030019;

        public static final int activity_upload_code = 0x7f03001a;

        public static final int activity_wait_screen = 0x7f03001b;

        public static final int activity_welcome = 0x7f03001c;

        public static final int file_dialog_main = 0x7f03001d;

        public static final int file_dialog_row = 0x7f03001e;

        public static final int list_single = 0x7f03001f;

        public static final int simple_dropdown_item_1line = 0x7f030020;

        public static final int toast_expired = 0x7f030021;

    }

    public static final class menu {

        public static final int activity_about = 0x7f080000;

        public static final int activity_changepassword = 0x7f080001;

        public static final int activity_device_details = 0x7f080002;

        public static final int activity_doconnect = 0x7f080003;

        public static final int activity_login = 0x7f080004;

        public static final int activity_magic_code = 0x7f080005;

        public static final int activity_moisture = 0x7f080006;

        public static final int activity_options = 0x7f080007;

        public static final int activity_previewmoisturescan = 0x7f080008;

        public static final int activity_previewradarscan = 0x7f080009;

        public static final int activity_previewthermalscan = 0x7f08000a;

        public static final int activity_radar = 0x7f08000b;

        public static final int activity_restore = 0x7f08000c;

        public static final int activity_splash_screen = 0x7f08000d;

        public static final int activity_thermal = 0x7f08000e;

        public static final int activity_upload_code = 0x7f08000f;

        public static final int activity_wait_screen = 0x7f080010;

        public static final int activity_welcome = 0x7f080011;

    }

    public static final class string {

        public static final int About = 0x7f050032;

        public static final int Accelerometer = 0x7f05004e;

        public static final int Accounts = 0x7f0500c0;

        public static final int Add_Job = 0x7f0500fa;

        public static final int Add_Location = 0x7f050073;

        public static final int Address = 0x7f050072;

        public static final int Alerts_ON = 0x7f050131;

        public static final int Ambient = 0x7f050053;

        public static final int Annual = 0x7f05007e;

        public static final int Archive_Storeroom = 0x7f0500c5;

        public static final int Area = 0x7f050086;

        public static final int Attempts_Remaining = 0x7f05002c;

        public static final int Attic = 0x7f050095;

        public static final int Balcony = 0x7f050096;

        public static final int Bar_Graph = 0x7f0500f3;

        public static final int Basement = 0x7f050094;

        public static final int Bathroom = 0x7f0500a4;

        public static final int Battery_Volts = 0x7f05003e;

        public static final int Bedroom = 0x7f0500a2;

        public static final int Board_Room = 0x7f0500c3;

        public static final int Boiler_Room = 0x7f0500d3;

        public static final int Breakfast_Area = 0x7f05009b;

        public static final int Build_Tag = 0x7f05003a;

        public static final int Building_Category = 0x7f05007a;

        public static final int Calendar = 0x7f050104;

        public static final int Calibrating_Sensor = 0x7f050056;

        public static final int Cancel = 0x7f05002d;

        public static final int Cannot_be_blank = 0x7f050071;

        public static final int Car_Park = 0x7f0500dd;

        public static final int Caution_restoring_will_overwrite_your_existing_data_Continue = 0x7f0500ef;

        public static final int Ceiling_Area = 0x7f0500aa;

        public static final int Celsius = 0x7f0500f5;

        public static final int Change = 0x7f050051;

        public static final int Change_Password = 0x7f050030;

        public static final int Change_Room = 0x7f0500da;

        public static final int Clear_Last_Connected_Device = 0x7f050058;

        public static final int Code = 0x7f05004a;

        public static final int Code_Expires = 0x7f050121;

        public static final int Code_File = 0x7f050048;

        public static final int Code_contains_invalid_characters = 0x7f050066;

        public static final int Combined_Graph = 0x7f0500f2;

        public static final int Commercial = 0x7f050082;

        public static final int Company_Name = 0x7f05003c;

        public static final int Compass = 0x7f05008b;

        public static final int Computer_Room = 0x7f0500c4;

        public static final int Confirm_Delete = 0x7f0500ee;

        public static final int Confirm_New_Password = 0x7f050038;

        public static final int Confirm_Restore = 0x7f0500f0;

        public static final int Connect = 0x7f050024;

        public static final int Connected = 0x7f050027;

        public static final int Connecting = 0x7f050029;

        public static final int Could_not_turn_on_WiFi = 0x7f050106;

        public static final int Current_Job = 0x7f050084;

        public static final int Current_Location = 0x7f050083;

        public static final int Customer_Name = 0x7f050077;

        public static final int Damage_Visible = 0x7f05008f;

        public static final int Date = 0x7f050075;

        public static final int Delete = 0x7f0500eb;

        public static final int Device_Details = 0x7f050031;

        public static final int Device_Expiry_Warning = 0x7f050046;

        public static final int Device_Inactivity_Timeout = 0x7f050047;

        public static final int Device_Registration = 0x7f05010c;

        public static final int Dining = 0x7f050099;

        public static final int Direct = 0x7f050134;

        public static final int Direct_Moisture = 0x7f050143;

        public static final int Disabled = 0x7f05013d;

        public static final int Disconnect = 0x7f050028;

        public static final int Display_Area = 0x7f0500be;

        public static final int Done = 0x7f050025;

        public static final int East = 0x7f0500e8;

        public static final int Enable_Sound_Alerts = 0x7f050135;

        public static final int Enabled = 0x7f05013c;

        public static final int Engineers_Workshop = 0x7f0500d2;

        public static final int Ensuite = 0x7f0500a3;

        public static final int Enter = 0x7f05002e;

        public static final int Error_accessing_path = 0x7f050067;

        public static final int Error_communicating_with_T3i_device = 0x7f05011c;

        public static final int Error_opening_file = 0x7f050064;

        public static final int Error_sending_code = 0x7f050068;

        public static final int Error_Registering = 0x7f050116;

        public static final int Exit = 0x7f050035;

        public static final int Expired = 0x7f05006b;

        public static final int Expiry_Code = 0x7f050040;

        public static final int Expiry_Date = 0x7f050062;

        public static final int Exterior = 0x7f050091;

        public static final int Fahrenheit = 0x7f050055;

        public static final int Family_Room = 0x7f05009e;

        public static final int Fast_beep = 0x7f05013b;

        public static final int Female_Toilet = 0x7f0500cb;

        public static final int Fence = 0x7f0500ba;

        public static final int Fire_Escape = 0x7f0500d1;

        public static final int Firmware_Version = 0x7f05003b;

        public static final int Floor = 0x7f050087;

        public static final int Flush_against_surface = 0x7f0500e0;

        public static final int Follow_Up = 0x7f05007d;

        public static final int Formal_Dining = 0x7f05009d;

        public static final int Formal_Lounge = 0x7f05009c;

        public static final int Foyer_Entry = 0x7f050097;

        public static final int Front_Entry = 0x7f0500af;

        public static final int Front_Patio = 0x7f0500ad;

        public static final int Front_Veranda = 0x7f0500ae;

        public static final int Front_Walls = 0x7f0500b1;

        public static final int Gain = 0x7f05004f;

        public static final int Garage = 0x7f0500ac;

        public static final int Garage_Area = 0x7f0500b8;

        public static final int Garden_Area = 0x7f0500cf;

        public static final int Garden_Beds = 0x7f0500b0;

        public static final int Garden_Shed = 0x7f0500b6;

        public static final int General = 0x7f0500f6;

        public static final int General_Warehouse_Area = 0x7f0500d7;

        public static final int Ground = 0x7f050092;

        public static final int Handheld = 0x7f0500de;

        public static final int High_Moisture = 0x7f050138;

        public static final int How_Used = 0x7f050089;

        public static final int If_successful_the_T3i_device_will_display_a_solid_green_light = 0x7f050125;

        public static final int If_successful_the_device_will_restart_and_the_software_will_disconnect_from_unit = 0x7f05004c;

        public static final int Industrial = 0x7f050081;

        public static final int Initial = 0x7f05007c;

        public static final int Inspection = 0x7f05007b;

        public static final int Interference_detected = 0x7f050144;

        public static final int Interior = 0x7f050090;

        public static final int Invalid_Code = 0x7f050065;

        public static final int Invalid_Date = 0x7f050101;

        public static final int Invalid_Serial_Number = 0x7f050118;

        public static final int Invalid_Galrifen_T3i_device_serial_number_Please_contact_Galrifen = 0x7f050117;

        public static final int Job = 0x7f050074;

        public static final int Job_List = 0x7f05006f;

        public static final int Job_Number = 0x7f050076;

        public static final int Job_Type = 0x7f050079;

        public static final int Kitchen = 0x7f05009a;

        public static final int Last_Connected_Date = 0x7f050044;

        public static final int Last_Connected_Device = 0x7f050043;

        public static final int Later_version_of_Google_Play_Services_required = 0x7f05011d;

        public static final int Laundry = 0x7f0500a0;

        public static final int Leased = 0x7f0500fe;

        public static final int Level = 0x7f050093;

        public static final int Lift_Well = 0x7f0500ce;

        public static final int LineGraph = 0x7f050050;

        public static final int Load = 0x7f050049;

        public static final int Log_Num = 0x7f050085;

        public static final int Login = 0x7f050069;

        public static final int Lounge = 0x7f050098;

        public static final int Low_Batteries = 0x7f050145;

        public static final int Low_Battery_Warning = 0x7f050045;

        public static final int Low_Moisture = 0x7f050136;

        public static final int Lunch_Room = 0x7f0500c9;

        public static final int Machine_Area = 0x7f0500d5;

        public static final int Main_Entry = 0x7f0500dc;

        public static final int Main_Office = 0x7f0500bf;

        public static final int Male_Toilet = 0x7f0500ca;

        public static final int Mandatory_Field = 0x7f050103;

        public static final int Manually_add_code = 0x7f050122;

        public static final int Max = 0x7f050142;

        public static final int Med_Moisture = 0x7f050137;

        public static final int Med_beep = 0x7f05013a;

        public static final int Media_Room = 0x7f05009f;

        public static final int Meeting_Room = 0x7f0500c2;

        public static final int Mezzanine_Floor = 0x7f0500db;

        public static final int Min = 0x7f050141;

        public static final int Mode = 0x7f050132;

        public static final int Moisture = 0x7f050057;

        public static final int Moisture_Scan = 0x7f0500ed;

        public static final int Moisture_Sensor = 0x7f05005e;

        public static final int New_Password = 0x7f050037;

        public static final int None = 0x7f0500fd;

        public static final int North = 0x7f0500e2;

        public static final int North_East = 0x7f0500e3;

        public static final int North_West = 0x7f0500e4;

        public static final int Not_Calibrated = 0x7f05005a;

        public static final int Not_Connected = 0x7f050128;

        public static final int Not_defined = 0x7f05013e;

        public static final int Not_supported = 0x7f05013f;

        public static final int Notes = 0x7f05008c;

        public static final int OK = 0x7f050102;

        public static final int Office = 0x7f0500a8;

        public static final int Old_Password = 0x7f050036;

        public static final int On_a_solid_platform = 0x7f0500df;

        public static final int Operator_ID = 0x7f050078;

        public static final int Options = 0x7f050033;

        public static final int Other = 0x7f05007f;

        public static final int Parent_Retreat = 0x7f0500a9;

        public static final int Password = 0x7f05002a;

        public static final int Period_Expired = 0x7f050059;

        public static final int Plant_Room = 0x7f0500d0;

        public static final int Please_Wait = 0x7f050026;

        public static final int Please_connect_to_Galrifen_T3i_device = 0x7f050114;

        public static final int Please_select_a_code = 0x7f05012b;

        public static final int Please_select_a_code_below_to_upload_to_T3i_device = 0x7f050120;

        public static final int Please_select_a_date = 0x7f050100;

        public static final int Please_wait_while_T3i_device_is_rebooting = 0x7f050123;

        public static final int Please_wait_while_your_device_is_being_registered_to_receive_codes = 0x7f050127;

        public static final int Positioned = 0x7f05008a;

        public static final int Production_Area = 0x7f0500d4;

        public static final int Progress = 0x7f050113;

        public static final int Purchased = 0x7f0500ff;

        public static final int Radar = 0x7f05004d;

        public static final int Radar_Sensor = 0x7f05005b;

        public static final int Radar_Scan = 0x7f0500ea;

        public static final int Rear_Patio = 0x7f0500b4;

        public static final int Rear_Walls = 0x7f0500b3;

        public static final int Reception_Area = 0x7f0500bc;

        public static final int Recreation_Room = 0x7f0500d8;

        public static final int Register = 0x7f050111;

        public static final int Register_Blurb = 0x7f05010d;

        public static final int Register_Blurb_Point1 = 0x7f05010e;

        public static final int Register_Blurb_Point2 = 0x7f05010f;

        public static final int Register_Blurb_Point3 = 0x7f050110;

        public static final int Register_Device = 0x7f050112;

        public static final int Registration_Cancelled = 0x7f05011e;

        public static final int Registration_Complete = 0x7f05011a;

        public static final int Registration_ID_not_found = 0x7f05012c;

        public static final int Registration_ID_received = 0x7f05012e;

        public static final int Registration_in_progress = 0x7f05011f;

        public static final int Registration_not_successful_Please_try_again_or_contact_Galrifen = 0x7f05011b;

        public static final int Registration_successful = 0x7f050119;

        public static final int Registration_successful_You_are_now_able_to_receive_codes = 0x7f050129;

        public static final int Relative = 0x7f050133;

        public static final int Remember_Password = 0x7f05002b;

        public static final int Residential = 0x7f050080;

        public static final int Restart_sensor = 0x7f050146;

        public static final int Restore = 0x7f05006d;

        public static final int Restore_Error = 0x7f05010b;

        public static final int Retrieving_new_registration_ID = 0x7f05012d;

        public static final int Roof_Void = 0x7f0500ab;

        public static final int Room = 0x7f050088;

        public static final int Sales_Area = 0x7f0500c1;

        public static final int Save = 0x7f05008d;

        public static final int Save_Log = 0x7f05008e;

        public static final int Scan_Again = 0x7f0500fc;

        public static final int Scans = 0x7f050070;

        public static final int Select_a_restore_point_and_click_Restore = 0x7f05006e;

        public static final int Select_the_desired_Galrifen_device_and_then_click_Connect = 0x7f0500f7;

        public static final int Serial_Number = 0x7f050039;

        public static final int Service_Date = 0x7f05003f;

        public static final int Shed = 0x7f0500b7;

        public static final int Shower_Room = 0x7f0500d9;

        public static final int Showroom = 0x7f0500bd;

        public static final int Sick_Room = 0x7f0500c8;

        public static final int Side_Walls = 0x7f0500b2;

        public static final int Sign_in = 0x7f05002f;

        public static final int Signing_in = 0x7f05005d;

        public static final int Slow_beep = 0x7f050139;

        public static final int Software_Version = 0x7f050042;

        public static final int South = 0x7f0500e5;

        public static final int South_East = 0x7f0500e6;

        public static final int South_West = 0x7f0500e7;

        public static final int Stair_Case = 0x7f0500a1;

        public static final int Starting_moisture_scan = 0x7f050130;

        public static final int Starting_thermal_scan = 0x7f05012f;

        public static final int Stationary_Room = 0x7f0500c6;

        public static final int Stock_Room = 0x7f0500c7;

        public static final int Study = 0x7f0500a6;

        public static final int Supervisors_Office = 0x7f0500d6;

        public static final int Surface = 0x7f050052;

        public static final int Surface_Area_Range = 0x7f050054;

        public static final int Sync = 0x7f050108;

        public static final int Syncing_Please_wait = 0x7f050109;

        public static final int Syncing_not_successful = 0x7f050105;

        public static final int Syncing_successful = 0x7f050107;

        public static final int System_Code = 0x7f050041;

        public static final int T3i_Operate = 0x7f05005c;

        public static final int Galrifen_T3i_device_does_not_meet_the_minimum_firmware_requirement_Please_contact_Galrifen = 0x7f050115;

        public static final int The_selected_restore_point_was_saved_on_a_different_software_version_than_the_current_one = 0x7f05010a;

        public static final int The_software_will_automatically_return_to_the_home_screen_when_upload_is_complete = 0x7f050126;

        public static final int Thermal = 0x7f0500fb;

        public static final int Thermal_Scan = 0x7f0500ec;

        public static final int Thermal_Sensor = 0x7f05005f;

        public static final int Thermal_Unit = 0x7f0500f4;

        public static final int This_code_is_not_intended_for_your_device = 0x7f05012a;

        public static final int This_process_should_take_20sec = 0x7f050124;

        public static final int Toilet = 0x7f0500a5;

        public static final int Trees = 0x7f0500bb;

        public static final int Under_Floor_Area_Void = 0x7f0500b5;

        public static final int Update = 0x7f050034;

        public static final int Upload = 0x7f05004b;

        public static final int Upload_T3i_Code = 0x7f050060;

        public static final int Usage_Mode = 0x7f05003d;

        public static final int Utility_Room = 0x7f0500a7;

        public static final int View_Jobs = 0x7f05006c;

        public static final int View_Mode = 0x7f0500f1;

        public static final int Warehouse = 0x7f0500cd;

        public static final int Warning = 0x7f050063;

        public static final int Washroom = 0x7f0500cc;

        public static final int West = 0x7f0500e9;

        public static final int Workshop = 0x7f0500b9;

        public static final int app_name = 0x7f05001a;

        public static final int auth_client_needs_enabling_title = 0x7f050015;

        public static final int auth_client_needs_installation_title = 0x7f050016;

        public static final int auth_client_needs_update_title = 0x7f050017;

        public static final int auth_client_play_services_err_notification_msg = 0x7f050018;

        public static final int auth_client_requested_by_msg = 0x7f050019;

        public static final int auth_client_using_bad_version_title = 0x7f050014;

        public static final int bar = 0x7f050140;

        public static final int cancel = 0x7f050020;

        public static final int cant_read_folder = 0x7f05001c;

        public static final int common_google_play_services_enable_button = 0x7f050006;

        public static final int common_google_play_services_enable_text = 0x7f050005;

        public static final int common_google_play_services_enable_title = 0x7f050004;

        public static final int common_google_play_services_install_button = 0x7f050003;

        public static final int common_google_play_services_install_text_phone = 0x7f050001;

        public static final int common_google_play_services_install_text_tablet = 0x7f050002;

        public static final int common_google_play_services_install_title = 0x7f050000;

        public static final int common_google_play_services_invalid_account_text = 0x7f05000c;

        public static final int common_google_play_services_invalid_account_title = 0x7f05000b;

        public static final int common_google_play_services_network_error_text = 0x7f05000a;

        public static final int common_google_play_services_network_error_title = 0x7f050009;

        public static final int common_google_play_services_unknown_issue = 0x7f05000d;

        public static final int common_google_play_services_unsupported_date_text = 0x7f050010;

        public static final int common_google_play_services_unsupported_text = 0x7f05000f;

        public static final int common_google_play_services_unsupported_title = 0x7f05000e;

        public static final int common_google_play_services_update_button = 0x7f050011;

        public static final int common_google_play_services_update_text = 0x7f050008;

        public static final int common_google_play_services_update_title = 0x7f050007;

        public static final int common_signin_button_text = 0x7f050012;

        public static final int common_signin_button_text_long = 0x7f050013;

        public static final int create = 0x7f050021;

        public static final int days = 0x7f0500f8;

        public static final int days_remaining = 0x7f05006a;

        public static final int err = 0x7f050023;

        public static final int error_incorrect_password = 0x7f050061;

        public static final int file_name = 0x7f05001f;

        public static final int fortyfive_degrees_to_surface = 0x7f0500e1;

        public static final int location = 0x7f05001b;

        public static final int mins = 0x7f0500f9;

        public static final int nnew = 0x7f05001d;

        public static final int no_data = 0x7f050022;

        public static final int percent_may_vary = 0x7f050147;

        public static final int select = 0x7f05001e;

    }

    public static final class style {

        public static final int AppTheme = 0x7f070000;

        public static final int LoginFormContainer = 0x7f070001;

        public static final int SplashScreen = 0x7f070002;

        public static final int WaitScreen = 0x7f070003;

        public static final int ButtonText = 0x7f070004;

        public static final int CustomTheme = 0x7f070005;

        public static final int MyActionBar = 0x7f070007;

        public static final int MyDropDownListView = 0x7f070008;

        public static final int WindowTitleStyle = 0x7f070006;

        public static final int MyCheckbox = 0x7f070009;

        public static final int NumberPickerInputText = 0x7f07000a;

    }

    public static final class styleable {

        public static final int[] AdsAttrs = {0x7f010000, 0x7f010001, 0x7f010002};

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] MapAttrs = {0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010};

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_cameraTargetLat = 2;

        public static final int MapAttrs_cameraTargetLng = 3;

        public static final int MapAttrs_cameraTilt = 4;

        public static final int MapAttrs_cameraZoom = 5;

        public static final int MapAttrs_mapType = 0;

        public static final int MapAttrs_uiCompass = 6;

        public static final int MapAttrs_uiRotateGestures = 7;

        public static final int MapAttrs_uiScrollGestures = 8;

        public static final int MapAttrs_uiTiltGestures = 9;

        public static final int MapAttrs_uiZoomControls = 10;

        public static final int MapAttrs_uiZoomGestures = 11;

        public static final int MapAttrs_useViewLifecycle = 12;

        public static final int MapAttrs_zOrderOnTop = 13;

        public static final int[] numberpicker = {0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015};

        public static final int numberpicker_defaultValue = 2;

        public static final int numberpicker_endRange = 1;

        public static final int numberpicker_maxValue = 3;

        public static final int numberpicker_startRange = 0;

        public static final int numberpicker_wrap = 4;

    }

}
