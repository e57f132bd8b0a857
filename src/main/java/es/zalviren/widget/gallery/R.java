package es.zalviren.widget.gallery;

public final class R {
    public static final class array {
        public static final int tiempo_milisegundos=0x7f050001;
        public static final int tiempo_texto=0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int finBlanco=0x7f060003;
        public static final int finNegro=0x7f060005;
        public static final int inicioBlanco=0x7f060002;
        public static final int inicioNegro=0x7f060004;
        public static final int medioNegro=0x7f060006;
        public static final int textoFotos=0x7f060000;
        public static final int textoText=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int marcobotones=0x7f020001;
        public static final int marcofoto=0x7f020002;
        public static final int marcofotoin=0x7f020003;
    }
    public static final class id {
        public static final int Button01=0x7f0a0007;
        public static final int LinearLayout1=0x7f0a0000;
        public static final int btnAddF=0x7f0a000e;
        public static final int btnCancel=0x7f0a0010;
        public static final int btnHelp=0x7f0a000f;
        public static final int btnOk=0x7f0a000d;
        public static final int imgFace=0x7f0a0003;
        public static final int imgHelp=0x7f0a0005;
        public static final int imgLogo=0x7f0a0001;
        public static final int ivImage=0x7f0a000a;
        public static final int linearBotones=0x7f0a000c;
        public static final int linearPub=0x7f0a0009;
        public static final int linearPub1=0x7f0a0008;
        public static final int mainL=0x7f0a000b;
        public static final int mnuGallery=0x7f0a0012;
        public static final int mnuSettings=0x7f0a0013;
        public static final int mnuShare=0x7f0a0011;
        public static final int textoFace=0x7f0a0004;
        public static final int textoHelp=0x7f0a0006;
        public static final int textoLogo=0x7f0a0002;
    }
    public static final class layout {
        public static final int helplayout=0x7f030000;
        public static final int l_imagen=0x7f030001;
        public static final int miwidget=0x7f030002;
        public static final int prefs=0x7f030003;
    }
    public static final class menu {
        public static final int imagen_menu=0x7f090000;
    }
    public static final class string {
        public static final int Velocidad=0x7f08000d;
        public static final int VelocidadL=0x7f08000e;
        public static final int VelocidadP=0x7f08000f;
        public static final int app_name=0x7f080000;
        public static final int gallery=0x7f080002;
        public static final int normal_settings=0x7f08000c;
        public static final int settings=0x7f080003;
        public static final int share=0x7f080001;
        public static final int shareAction=0x7f08000a;
        public static final int shareActionDescripcion=0x7f08000b;
        public static final int textoHelpDescricion=0x7f080007;
        public static final int textoHelpFace=0x7f080008;
        public static final int textoHelpHelp=0x7f080009;
        public static final int textoHelpTitulo=0x7f080006;
        public static final int txtCancel=0x7f080005;
        public static final int txtOK=0x7f080004;
    }
    public static final class style {
        public static final int AppTheme=0x7f070001;
        public static final int Theme_MiTema=0x7f070000;
    }
    public static final class xml {
        public static final int miwidget_wprovider=0x7f040000;
        public static final int widget_settings=0x7f040001;
    }
}
