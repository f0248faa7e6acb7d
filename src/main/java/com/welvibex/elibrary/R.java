package com.welvibex.elibrary;

public final class R {
    public static final class array {
        public static final int drop_down_array_values=0x7f080000;
    }
    public static final class attr {
        public static final int behindOffset=0x7f010003;
        public static final int behindScrollScale=0x7f010005;
        public static final int behindWidth=0x7f010004;
        public static final int mode=0x7f010000;
        public static final int touchModeAbove=0x7f010006;
        public static final int touchModeBehind=0x7f010007;
        public static final int best_width_from_parent=0x7f01000e;
        public static final int fixed=0x7f01000f;
        public static final int need_shadow=0x7f010010;
        public static final int anchorsList=0x7f010011;
        public static final int anchor_index_for_open=0x7f010012;
        public static final int viewAbove=0x7f010001;
        public static final int viewBehind=0x7f010002;
        public static final int shadowDrawable=0x7f010008;
        public static final int shadowWidth=0x7f010009;
        public static final int fadeEnabled=0x7f01000a;
        public static final int fadeDegree=0x7f01000b;
        public static final int selectorEnabled=0x7f01000c;
        public static final int selectorDrawable=0x7f01000d;
    }
    public static final class color {
        public static final int black=0x7f050004;
        public static final int blackButton=0x7f050007;
        public static final int blue=0x7f050001;
        public static final int businessBackgroundColor=0x7f050019;
        public static final int businessFunctionsBackgroundColor=0x7f050018;
        public static final int businessTextColor=0x7f05001a;
        public static final int downloadedDocumentNotificationBackground=0x7f05002c;
        public static final int downloadedDocumentNotificationButtonTextColor=0x7f05002d;
        public static final int downloadedDocumentNotificationTextColor=0x7f05002e;
        public static final int editorialButtonSeparator=0x7f050028;
        public static final int editorialTabBackground=0x7f050029;
        public static final int editorialTabSelectedTextColor=0x7f05002b;
        public static final int editorialTabTextColor=0x7f05002a;
        public static final int familyBackgroundColor=0x7f050021;
        public static final int familyRangeBackgroundColor=0x7f05001e;
        public static final int familyRangeBusinessTextColor=0x7f05001f;
        public static final int familyRangeFunctionTextColor=0x7f050020;
        public static final int familyTextColor=0x7f050022;
        public static final int fonctionBackgroundColor=0x7f05001b;
        public static final int fonctionTextColor=0x7f05001d;
        public static final int gray=0x7f050005;
        public static final int grayButton=0x7f050008;
        public static final int green=0x7f050002;
        public static final int menuBarBackgroundColor=0x7f050012;
        public static final int menuBarItemSeparatorBottomColor=0x7f050011;
        public static final int menuBarItemSeparatorTopColor=0x7f050010;
        public static final int menuBarItemTitleColor=0x7f05000f;
        public static final int menuBarSectionSeparatorColor=0x7f05000b;
        public static final int menuBarSectionTitleBackgroundColor=0x7f050009;
        public static final int menuBarSectionTitleColor=0x7f05000a;
        public static final int menuBarSelectedItemBackgroundBottomColor=0x7f05000e;
        public static final int menuBarSelectedItemBackgroundTopColor=0x7f05000d;
        public static final int menuBarUnselectedItemBackgroundColor=0x7f05000c;
        public static final int myDocsDownloadAll=0x7f050017;
        public static final int myDocsFilterByDownloadState=0x7f050015;
        public static final int myDocsFilterByDownloadStateSelected=0x7f050016;
        public static final int pink=0x7f050003;
        public static final int rangeBackgroundColor=0x7f050023;
        public static final int rangeDescriptionTextColor=0x7f050026;
        public static final int rangeNameTextColor=0x7f050025;
        public static final int rangeViewBackgroundColor=0x7f050027;
        public static final int red=0x7f050000;
        public static final int selectedFonctionBackgroundColor=0x7f05001c;
        public static final int selectedRangeBackgroundColor=0x7f050024;
        public static final int spinnerItemColor=0x7f050014;
        public static final int spinnerTitleColor=0x7f050013;
        public static final int white=0x7f050006;
    }
    public static final class dimen {
        public static final int shadow_width=0x7f060000;
        public static final int slidingMenu_item_height=0x7f060004;
        public static final int slidingMenu_padding=0x7f060002;
        public static final int slidingMenu_sectionTitle_height=0x7f060003;
        public static final int slidingMenu_width=0x7f060001;
        public static final int spinnerItemDimen=0x7f060006;
        public static final int spinnerTitleDimen=0x7f060005;
        public static final int myDocsFilterByStateDimen=0x7f060007;
        public static final int myDocsFilterByStateTitleDimen=0x7f060008;
        public static final int myDocsDownloadAllDimen=0x7f060009;
        public static final int myDocsDownloadAllTitleDimen=0x7f06000a;
    }
    public static final class drawable {
        public static final int bloc_degrade_tab1_repeat=0x7f020000;
        public static final int btn_carousel=0x7f020001;
        public static final int btn_default_disabled_holo_light=0x7f020002;
        public static final int btn_default_normal_holo_light=0x7f020003;
        public static final int btn_default_pressed_holo_light=0x7f020004;
        public static final int button_default_normal=0x7f020005;
        public static final int button_menu_gauche=0x7f020006;
        public static final int download_all_button=0x7f020007;
        public static final int download_all_button_bg=0x7f020008;
        public static final int download_all_button_bg_dark=0x7f020009;
        public static final int editorial_tab_background=0x7f02000a;
        public static final int editorial_tab_background_divider=0x7f02000b;
        public static final int editorial_tab_background_selected=0x7f02000c;
        public static final int editorial_tab_background_selector=0x7f02000d;
        public static final int empty_product_image=0x7f02000e;
        public static final int filter_download_state_bg=0x7f02000f;
        public static final int filter_download_state_bg_dark_green=0x7f020010;
        public static final int filter_download_state_bg_green=0x7f020011;
        public static final int header_row=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int icn_basket=0x7f020014;
        public static final int icn_catalog=0x7f020015;
        public static final int icn_faq=0x7f020016;
        public static final int icn_favoris=0x7f020017;
        public static final int icn_menu_gauche=0x7f020018;
        public static final int icn_menu_gauche_touched=0x7f020019;
        public static final int icn_my_docs=0x7f02001a;
        public static final int icn_product_list=0x7f02001b;
        public static final int icn_quick_start_guide=0x7f02001c;
        public static final int icn_search=0x7f02001d;
        public static final int icn_settings=0x7f02001e;
        public static final int icon_bookmark_big_active=0x7f02001f;
        public static final int icon_bookmark_big_default=0x7f020020;
        public static final int icon_bookmark_small_active=0x7f020021;
        public static final int icon_bookmark_small_default=0x7f020022;
        public static final int icon_info_default=0x7f020023;
        public static final int menu_bar_item_background=0x7f020024;
        public static final int menu_bar_item_color_bg=0x7f020025;
        public static final int menu_bar_row_bg=0x7f020026;
        public static final int motif_action_bar=0x7f020027;
        public static final int motif_action_bar_disconnected=0x7f020028;
        public static final int next_off=0x7f020029;
        public static final int notif_bg=0x7f02002a;
        public static final int photo_shadow=0x7f02002b;
        public static final int picto_doc_can_downloaded=0x7f02002c;
        public static final int picto_doc_downloaded=0x7f02002d;
        public static final int picto_redownload=0x7f02002e;
        public static final int sde_actionbar=0x7f02002f;
        public static final int sde_actionbar_disconnected=0x7f020030;
        public static final int sde_button=0x7f020031;
        public static final int se_tool_bar_btn_nolabel_dark=0x7f020032;
        public static final int shadow=0x7f020033;
        public static final int tab_niv1=0x7f020034;
        public static final int tab_niv1_selected=0x7f020035;
    }
    public static final class id {
        public static final int bottom=0x7f040006;
        public static final int businessAndFunctionHeader=0x7f040012;
        public static final int businessFunctionsTitre=0x7f040013;
        public static final int closeNofitBtn=0x7f04004b;
        public static final int container_editorial=0x7f040036;
        public static final int document_date_tv=0x7f040035;
        public static final int document_downloadState=0x7f04002f;
        public static final int document_downloadStateImage=0x7f040030;
        public static final int document_downloadStateProgress=0x7f040031;
        public static final int document_favorite_iv=0x7f040033;
        public static final int document_ref_tv=0x7f040032;
        public static final int document_size_tv=0x7f040034;
        public static final int document_text_layout=0x7f04002d;
        public static final int document_title_tv=0x7f04002e;
        public static final int documentsButton=0x7f040026;
        public static final int productsButton=0x7f040027;
        public static final int documentsOrProductsContentView=0x7f040028;
        public static final int downloadNotification=0x7f040048;
        public static final int notificationMessageTextView=0x7f040049;
        public static final int openDocumentBtn=0x7f04004a;
        public static final int fragmentCatalog=0x7f04000b;
        public static final int fragmentContainer=0x7f040011;
        public static final int fragmentEditorial=0x7f04000e;
        public static final int fragmentFaq=0x7f04000d;
        public static final int fragmentLinearLayoutContent=0x7f04003c;
        public static final int fragmentListContent=0x7f04003b;
        public static final int fragmentMyDocs=0x7f040009;
        public static final int fragmentMyFavorites=0x7f04000a;
        public static final int fragmentMyProducts=0x7f040008;
        public static final int fragmentNoContentTextView=0x7f04003e;
        public static final int fragmentProgressBarContent=0x7f04003d;
        public static final int fragmentSearch=0x7f04000c;
        public static final int fragmentSettings=0x7f04000f;
        public static final int mainActivityContainer=0x7f040010;
        public static final int stackLayout=0x7f040007;
        public static final int fullscreen=0x7f040003;
        public static final int itemBusinessNameTextView=0x7f040017;
    public static final int itemDescriptionTextView=0x7f04002b;
    public static final int itemFamilyRangeListView=0x7f040019;
    public static final int itemFunctionNameTextView=0x7f040018;
    public static final int itemLeftImageView=0x7f04001a;
    public static final int itemListView=0x7f040014;
    public static final int itemRightImageView=0x7f04001b;
    public static final int itemSeparator=0x7f040016;
    public static final int itemTextFrameLayout=0x7f040029;
    public static final int itemTextView=0x7f040015;
    public static final int itemTextView1=0x7f040020;
    public static final int itemTextView2=0x7f040021;
    public static final int itemTitleTextView=0x7f04002a;

public static final int left=0x7f040000;

public static final int margin=0x7f040002;

public static final int right=0x7f040001;

public static final int selected_view=0x7f040004;

public static final int top=0x7f040005;
        public static final int rangeContentView=0x7f040025;
        public static final int rangeDetailView=0x7f040023;
        public static final int rangeDetailViewImage=0x7f040024;
        public static final int rangeFavoriteButton=0x7f04001d;
        public static final int rangeFilterButton=0x7f040022;
        public static final int rangeHeader=0x7f04002c;
        public static final int rangeHeaderView=0x7f04001c;
        public static final int rangeInfoButton=0x7f04001e;
        public static final int rangeTitle=0x7f04001f;
        
         public static final int my_documents_download_state_filter_title=0x7f040044;
         public static final int my_documents_download_state_filter_layout=0x7f040043;
         public static final int my_documents_download_all_button=0x7f040045;
         public static final int my_documents_content_view=0x7f040046;
         public static final int my_docs_list_view=0x7f040047;
        
         public static final int my_docs_modify_button=0x7f040040;
         public static final int my_docs_filter_button=0x7f040042;
         public static final int my_docs_header=0x7f04003f;
         public static final int my_docs_title_header=0x7f040041;

public static final int productHeader=0x7f04004c;
        public static final int productId=0x7f04004d;
        public static final int productDescription=0x7f04004e;
        public static final int rangeName=0x7f04004f;
        public static final int rangeDescription=0x7f040050;
        public static final int titleTab=0x7f040039;
        public static final int searchAndTabContainer=0x7f04003a;
        public static final int video_fullscreen=0x7f040038;
        public static final int tab_webview_editorial=0x7f040037;

    public static final int menuBar_catalog_item=0x7f040051;

    public static final int menuBar_favorite_item=0x7f040053;
    public static final int menuBar_myDocs_item=0x7f040054;
    public static final int menuBar_search_item=0x7f040052;
    public static final int slidingmenumain=0x7f040055;
    }
    public static final class layout {
       
        public static final int activity_etool=0x7f030000;
        public static final int catalog_business_functions_layout=0x7f030001;
        public static final int catalog_business_listview_row_layout=0x7f030002;
        public static final int catalog_families_listview_row_layout=0x7f030003;
        public static final int catalog_families_ranges_layout=0x7f030004;
        public static final int catalog_functions_listview_row_layout=0x7f030005;
        public static final int catalog_range_contentview_layout=0x7f030006;
        public static final int catalog_ranges_listview_row_layout=0x7f030007;
        public static final int document_row_layout=0x7f030008;
        public static final int drop_down_item=0x7f030009;
        public static final int drop_down_spinner=0x7f03000a;
        public static final int editorial=0x7f03000b;
        public static final int editorial_tab=0x7f03000c;
        public static final int fragment_with_tab=0x7f03000d;
        public static final int my_docs=0x7f03000e;
        public static final int notification=0x7f03000f;
        public static final int product_row_layout=0x7f030010;
        public static final int range_row_layout=0x7f030011;
        public static final int slide_menu_bar=0x7f030012;
        public static final int slidingmenumain=0x7f030013;
        public static final int stack_sliding_layout=0x7f030014;
        
        
    }
    public static final class string {
        public static final int app_name=0x7f070020;
		public static final int brand=0x7f07000a;
		public static final int brandDocs=0x7f07000b;
		public static final int channel=0x7f07000c;
		public static final int country=0x7f07000d;
		public static final int countryDocs=0x7f07000e;
		public static final int defaultSearchDate=0x7f070009;
		public static final int externalRootDirectory=0x7f070000;
		public static final int pdfDirectory=0x7f070001;
		public static final int videoDirectory=0x7f070002;
		public static final int imageLocalDirectory=0x7f070003;
		public static final int xmlFileProducts=0x7f070004;
		public static final int rangeImageWebview=0x7f070005;
		public static final int htmlType=0x7f070006;
		public static final int htmlTypeUTF8=0x7f070007;
		public static final int noDataWebview=0x7f070008;
		public static final int isoCountry=0x7f070010;
		public static final int isoLanguage=0x7f070011;
		public static final int project=0x7f07000f;
		public static final int soapScopeLocale=0x7f070012;
		public static final int soapImageDownload=0x7f070013;
		public static final int soapFileDownload=0x7f070014;
		public static final int soapUpdatedCategories=0x7f070015;
		public static final int soapGetRangesOfCat=0x7f070016;
		public static final int soapGetCatAndSubcatList=0x7f070017;
		public static final int soapGetUpdatedRanges=0x7f070018;
		public static final int soapGetUpdatedDocs=0x7f070019;
		public static final int contentTypeProperties=0x7f07001a;
		public static final int contentTypePropertiesValue=0x7f07001b;
		public static final int connexionProperties=0x7f07001c;
		public static final int connexionPropertiesValue=0x7f07001d;
		public static final int contentLengthProperties=0x7f07001e;
		public static final int keepAliveProperties=0x7f07001f;
		public static final int sectionTool=0x7f070021;
		public static final int elementMyProductList=0x7f070022;
		public static final int elementMyDocs=0x7f070023;
		public static final int elementMyFavorites=0x7f070024;
		public static final int sectionTitle=0x7f070025;
		public static final int elementCatalog=0x7f070026;
		public static final int elementSearch=0x7f070027;
		public static final int elementFaq=0x7f070028;
		public static final int elementQuickStartGuide=0x7f070029;
		public static final int elementSetting=0x7f07002a;
		public static final int default_text=0x7f07002b;
		public static final int myDocsFilterButton=0x7f07002c;
		public static final int myDocsChooseFilterDialogTitle=0x7f07002d;
		public static final int myDocsSelectAllFilterType=0x7f07002e;
		public static final int myDocsTitle=0x7f07002f;
		public static final int myDocsModifyButton=0x7f070030;
		public static final int myDocsFinishButton=0x7f070031;
		public static final int myDocsShowDownloadPendingStateTitleSingle=0x7f070032;
		public static final int myDocsShowDownloadPendingStateTitlePlural=0x7f070033;
		public static final int myDocsHideDownloadPendingStateTitleSingle=0x7f070034;
		public static final int myDocsHideDownloadPendingStateTitlePlural=0x7f070035;
		public static final int myDocsDownloadAll=0x7f070036;
		public static final int myDocsErrorDownload=0x7f070037;
		public static final int document_ref=0x7f070038;
		public static final int document_catalog_ref=0x7f070039;
		public static final int document_certificat_ref=0x7f07003a;
		public static final int business_title=0x7f07003b;
		public static final int business_sort_button=0x7f07003c;
		public static final int elementDocuments=0x7f07003d;
		public static final int elementProducts=0x7f07003e;
		public static final int familyName=0x7f07003f;
		public static final int rangeName=0x7f070040;
		public static final int rangeFilterButton=0x7f070041;
		public static final int chooseTypeDialogTitle=0x7f070042;
		public static final int selectAllFilterType=0x7f070043;
		public static final int startedDownload=0x7f070044;
		public static final int downloadPending=0x7f070045;
		public static final int noInternetConnection=0x7f070046;
		public static final int messagePopupBeforeOpenDocument=0x7f070047;
		public static final int openBtn=0x7f070048;
		public static final int saveBtn=0x7f070049;
		public static final int titlePopup=0x7f07004a;
		public static final int notificationDownloadFinished=0x7f07004b;
		public static final int downloadedDocumentMessage=0x7f07004c;
		public static final int openDocBtn=0x7f07004d;
		public static final int closeNotifBtn=0x7f07004e;
		public static final int error_no_data_found=0x7f07004f;
		public static final int discover_offer=0x7f070050;
		public static final int your_application=0x7f070051;
		public static final int drop_down_title=0x7f070052;
		public static final int drop_down_menu_discover_offer=0x7f070053;
		public static final int drop_down_menu_your_application=0x7f070054;
		public static final int tab_concept=0x7f070055;
		public static final int tab_offre=0x7f070056;
		public static final int tab_avantage=0x7f070057;
		public static final int tab_warehouse=0x7f070058;
		public static final int tab_data_center=0x7f070059;
		public static final int tab_office=0x7f07005a;
		public static final int tab_atelier=0x7f07005b;
		public static final int tab_retail=0x7f07005c;
		public static final int tab_document=0x7f07005d;
		public static final int tab_range=0x7f07005e;
		public static final int tab_product=0x7f07005f;
		public static final int rangeHeaderName=0x7f070061;
		public static final int productHeaderName=0x7f070062;
		public static final int documentHeaderName=0x7f070060;
		public static final int tab_all=0x7f070063;
		public static final int no_result_found=0x7f070064;
		public static final int urlPrefix = 0x7f070065;
		public static final int urlPrefixProd = 0x7f070066;
		public static final int urlPrefixDev = 0x7f070067;
		public static final int urlPrefixMock = 0x7f070068;
		
		public static final int urlSuffixBaseData = 0x7f070069;
		public static final int urlSuffixBinarydataUrl = 0x7f07006a;
		public static final int urlSuffixDocUrlV001 = 0x7f07006b;
		public static final int urlSuffixFaqUrl = 0x7f07006c;
		public static final int urlSuffixRangeIncrementalUrl = 0x7f07006d;
		public static final int urlSuffixDocIncrementalUrl = 0x7f07006e;
		public static final int urlSuffixCatIncrementalUrl = 0x7f07006f;
		public static final int urlPrefixProduct = 0x7f070070;
		public static final int urlSuffixProduct =0x7f070071;
		
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int eToolActionBar=0x7f090002;
        public static final int eToolActionBarDisconnected=0x7f090003;
        public static final int eToolActionBarTitleText=0x7f090004;
        public static final int eToolActionBarDropDownItemStyle=0x7f090005;
        public static final int DropDownSpinnerTitle=0x7f090006;
        public static final int DropDownSpinnerItem=0x7f090007;
        public static final int MenuBarSection=0x7f090008;
        public static final int MenuBarElement=0x7f090009;
        public static final int MenuBarSectionSeparator=0x7f09000a;
        public static final int MenuBarElementTopSeparator=0x7f09000b;
        public static final int MenuBarElementBottomSeparator=0x7f09000c;
        public static final int MyDocsButtonStyle=0x7f09000d;
        public static final int MyDocsDowloadStateFilterLayout=0x7f09000e;
        public static final int MyDocsDowloadStateFilterTitle=0x7f09000f;
        public static final int MyDocsDowloadAllButton=0x7f090010;
        public static final int rowHeader=0x7f090011;
        public static final int titleInRow=0x7f090012;
        public static final int SubTitleInRow=0x7f090013;
        public static final int textInRow=0x7f090014;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.welvibex.elibrary:behindOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.welvibex.elibrary:behindScrollScale}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.welvibex.elibrary:behindWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.welvibex.elibrary:fadeDegree}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.welvibex.elibrary:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.welvibex.elibrary:mode}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.welvibex.elibrary:selectorDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.welvibex.elibrary:selectorEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.welvibex.elibrary:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.welvibex.elibrary:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.welvibex.elibrary:touchModeAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.welvibex.elibrary:touchModeBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.welvibex.elibrary:viewAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.welvibex.elibrary:viewBehind}</code></td><td></td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int SlidingMenu_mode=0;
        public static final int SlidingMenu_viewAbove=1;
        public static final int SlidingMenu_viewBehind=2;
        public static final int SlidingMenu_behindOffset=3;
        public static final int SlidingMenu_behindWidth=4;
        public static final int SlidingMenu_behindScrollScale=5;
        public static final int SlidingMenu_touchModeAbove=6;
        public static final int SlidingMenu_touchModeBehind=7;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_shadowWidth=9;
        public static final int SlidingMenu_fadeEnabled=10;
        public static final int SlidingMenu_fadeDegree=11;
        public static final int SlidingMenu_selectorEnabled=12;
        public static final int SlidingMenu_selectorDrawable=13;
        /**  Attributes that can be used with a StackLayoutParams.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #StackLayoutParams_anchor_index_for_open com.welvibex.elibrary:anchor_index_for_open}</code></td><td></td></tr>
           <tr><td><code>{@link #StackLayoutParams_anchorsList com.welvibex.elibrary:anchorsList}</code></td><td></td></tr>
           <tr><td><code>{@link #StackLayoutParams_best_width_from_parent com.welvibex.elibrary:best_width_from_parent}</code></td><td></td></tr>
           <tr><td><code>{@link #StackLayoutParams_fixed com.welvibex.elibrary:fixed}</code></td><td></td></tr>
           <tr><td><code>{@link #StackLayoutParams_need_shadow com.welvibex.elibrary:need_shadow}</code></td><td></td></tr>
           </table>
           @see #StackLayoutParams_anchor_index_for_open
           @see #StackLayoutParams_anchorsList
           @see #StackLayoutParams_best_width_from_parent
           @see #StackLayoutParams_fixed
           @see #StackLayoutParams_need_shadow
         */
        public static final int[] StackLayoutParams={
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012
        };
        public static final int StackLayoutParams_anchor_index_for_open=4;
        /**
          <p>This symbol is the offset where the {@link com.welvibex.elibrary.R.attr#anchorsList}
attribute's value can be found in the {@link #StackLayoutParams} array.

@attr name com.welvibex.elibrary:anchorsList
*/
        public static final int StackLayoutParams_anchorsList=3;
        public static final int StackLayoutParams_best_width_from_parent=0;
        public static final int StackLayoutParams_fixed=1;
        public static final int StackLayoutParams_need_shadow=2;
    };
}
