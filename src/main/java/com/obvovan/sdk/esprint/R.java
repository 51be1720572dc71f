package com.obvovan.sdk.esprint;

/** @hide */
public final class R {   //NOPMD

	private R() {}

	public static final class raw {   //NOPMD

		private raw() {}

		public static int receipt_2030_2in_1m = 2131689472;
		public static int receipt_2030_2in_a4 = 2131689473;
		public static int receipt_2030_58mm_1m = 2131689474;
		public static int receipt_2030_58mm_a4 = 2131689475;
		public static int receipt_2050_2in_1m = 2131689476;
		public static int receipt_2050_2in_a4 = 2131689477;
		public static int receipt_2050_58mm_1m = 2131689478;
		public static int receipt_2050_58mm_a4 = 2131689479;
		public static int receipt_2140_2in_1m = 2131689480;
		public static int receipt_2140_2in_a4 = 2131689481;
		public static int receipt_2140_58mm_1m = 2131689482;
		public static int receipt_2140_58mm_a4 = 2131689483;
		public static int receipt_2150_2in_1m = 2131689484;
		public static int receipt_2150_2in_a4 = 2131689485;
	    public static int receipt_2150_58mm_1m = 2131689486;
	    public static int receipt_2150_58mm_a4 = 2131689487;

        public static int receipt_3230_2in_1m     = 2131689488;
        public static int receipt_3230_50mm_85mm  = 2131689489;
        public static int receipt_3230_51mm_26mm  = 2131689490;
        public static int receipt_3230_55mm_40mm  = 2131689491;
        public static int receipt_3230_58mm       = 2131689492;
        public static int receipt_3230_60mm_92mm  = 2131689493;
        public static int receipt_3230_76mm       = 2131689494;
        public static int receipt_3230_76mm_44mm  = 2131689495;
        public static int receipt_3230_80mm       = 2131689496;

        public static int receipt_3235b_2in_1m    = 2131689497;
        public static int receipt_3235b_50mm_85mm = 2131689498;
        public static int receipt_3235b_51mm_26mm = 2131689499;
        public static int receipt_3235b_55mm_40mm = 2131689500;
        public static int receipt_3235b_58mm_1m   = 2131689501;
        public static int receipt_3235b_60mm_92mm = 2131689502;
        public static int receipt_3235b_76mm_1m   = 2131689503;
        public static int receipt_3235b_76mm_44mm = 2131689504;
        public static int receipt_3235b_80mm_1m   = 2131689505;

        public static int receipt_3250_2in_1m     = 2131689506;
        public static int receipt_3250_50mm_85mm  = 2131689507;
        public static int receipt_3250_51mm_26mm  = 2131689508;
        public static int receipt_3250_55mm_40mm  = 2131689509;
        public static int receipt_3250_58mm       = 2131689510;
        public static int receipt_3250_60mm_92mm  = 2131689511;
        public static int receipt_3250_76mm       = 2131689512;
        public static int receipt_3250_76mm_44mm  = 2131689513;
        public static int receipt_3250_80mm       = 2131689514;

        public static int receipt_3255wb_2in_1m    = 2131689515;
        public static int receipt_3255wb_50mm_85mm = 2131689516;
        public static int receipt_3255wb_51mm_26mm = 2131689517;
        public static int receipt_3255wb_55mm_40mm = 2131689518;
        public static int receipt_3255wb_58mm_1m   = 2131689519;
        public static int receipt_3255wb_60mm_92mm = 2131689520;
        public static int receipt_3255wb_76mm_1m   = 2131689521;
        public static int receipt_3255wb_76mm_44mm = 2131689522;
        public static int receipt_3255wb_80mm_1m   = 2131689523;

        public static int receipt_4230_102mm          = 2131689524;
        public static int receipt_4230_102mm_102mm    = 2131689525;
        public static int receipt_4230_102mm_152mm    = 2131689526;
        public static int receipt_4230_102mm_26mm     = 2131689527;
        public static int receipt_4230_102mm_50mm     = 2131689528;
        public static int receipt_4230_102mm_76mm     = 2131689529;

        public static int receipt_4235b_102mm_102mm   = 2131689530;
        public static int receipt_4235b_102mm_152mm   = 2131689531;
        public static int receipt_4235b_102mm_1m      = 2131689532;
        public static int receipt_4235b_102mm_26mm    = 2131689533;
        public static int receipt_4235b_102mm_50mm    = 2131689534;
        public static int receipt_4235b_102mm_76mm    = 2131689535;
        public static int receipt_4235b_102mm_a4      = 2131689536;

        public static int receipt_4250_102mm          = 2131689537;
        public static int receipt_4250_102mm_102mm    = 2131689538;
        public static int receipt_4250_102mm_152mm    = 2131689539;
        public static int receipt_4250_102mm_26mm     = 2131689540;
        public static int receipt_4250_102mm_50mm     = 2131689541;
        public static int receipt_4250_102mm_76mm     = 2131689542;

        public static int receipt_4255wb_102mm_102mm  = 2131689543;
        public static int receipt_4255wb_102mm_152mm  = 2131689544;
        public static int receipt_4255wb_102mm_1m     = 2131689545;
        public static int receipt_4255wb_102mm_26mm   = 2131689546;
        public static int receipt_4255wb_102mm_50mm   = 2131689547;
        public static int receipt_4255wb_102mm_76mm   = 2131689548;
        public static int receipt_4255wb_102mm_a4     = 2131689549;
	}
}
