package com.dornevia.banksource.pojos;

public class KeyValue {



        private String Name;
        private String id;

        public KeyValue(String countryName, String countryId) {
            this.Name = countryName;
            this.id = countryId;
        }

        public String getName() {
            return Name;
        }



        public String getId() {
            return id;
        }


    }
